/*
 * Reads the kernel's per-uid traffic counter file and reports received bytes for one uid.
 * getRxBytesByUID calls getTrafficStatsInfo, which parses every data line into a
 * SkyTrafficStatsInfo and merges lines that share a column-3 value by summing their counters. No
 * state is kept between calls, so each lookup rereads and reparses the whole file.
 */
package com.obbetia.framework.skysdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class SkyTrafficStats {

	private static final String procPath = "/proc/net/xt_qtaguid/stats";

    /**
     * Holds one parsed line of the stats file, or the running total of all lines for one uid. Each
     * field's trailing number is its column index in the line.
     */
    private static class SkyTrafficStatsInfo
    {
    	public int idx;			//0
    	public String iface;	//1
    	public String acct_tag_hex; //2
    	public int uid_tag_int;	//3
    	public int cnt_set;		//4
    	public long rx_bytes;				//5
    	public long rx_packets;			//6
    	public long tx_bytes;				//7
    	public long tx_packets;			//8
    	public long rx_tcp_bytes;			//9
    	public long rx_tcp_packets;		//10
    	public long rx_udp_bytes;			//11
    	public long rx_udp_packets;		//12
    	public long rx_other_bytes;		//13
    	public long rx_other_packets;		//14
    	public long tx_tcp_bytes;			//15
    	public long tx_tcp_packets;		//16
    	public long tx_udp_bytes;			//17
    	public long tx_udp_packets;		//18
    	public long tx_other_bytes;		//19
    	public long tx_other_packets;		//20
    	
    	/**
    	 * Only the counters in columns 5 to 20 are summed. idx, iface, the tag and cnt_set keep
    	 * this object's values. The counters are long, as a byte count passes 2 GB.
    	 */
    	public void add(SkyTrafficStatsInfo stats)
    	{
    		this.rx_bytes += stats.rx_bytes;
       		this.rx_packets += stats.rx_packets;
    		this.tx_bytes += stats.tx_bytes;
    		this.tx_packets += stats.tx_packets;
   		
    		this.rx_tcp_bytes += stats.rx_tcp_bytes;
    		this.rx_tcp_packets += stats.rx_tcp_packets;
    		this.rx_udp_bytes += stats.rx_udp_bytes;
    		this.rx_udp_packets += stats.rx_udp_packets;
    		this.rx_other_bytes += stats.rx_other_bytes;
    		this.rx_other_packets += stats.rx_other_packets;
    		
    		this.tx_tcp_bytes += stats.tx_tcp_bytes;
    		this.tx_tcp_packets += stats.tx_tcp_packets;
    		this.tx_udp_bytes += stats.tx_udp_bytes;
    		this.tx_udp_packets += stats.tx_udp_packets;
    		this.tx_other_bytes += stats.tx_other_bytes;
       		this.tx_other_packets += stats.tx_other_packets;
    	}
    }
    
    /**
     * Returns the summed column-5 value over all lines whose column 3 equals uid, or -1 when the
     * file cannot be read or no line matches. For example, two lines for uid 10050 with rx_bytes
     * 100 and 250 give 350.
     */
    public static long getRxBytesByUID(int uid)
    {
    	// -1 keeps "unknown" apart from a real count of 0.
    	long result=-1;
    	
    	try{
    		HashMap<String, SkyTrafficStatsInfo> allinfo = getTrafficStatsInfo();
    		SkyTrafficStatsInfo info = allinfo.get(String.valueOf(uid));
    		
    		if(info!=null)
    		{
    			return info.rx_bytes;
    		}
    	}catch (IOException e) {
			e.printStackTrace();
		}
    		
    	return result; 
    } 

    /**
     * Keys are the decimal string of column 3. Every line after the header must have at least 21
     * single-space-separated fields, columns 0, 3 and 4 must parse as int and 5 to 20 as long.
     */
    private static HashMap<String,SkyTrafficStatsInfo> getTrafficStatsInfo() throws  IOException
    {
    
    	HashMap<String,SkyTrafficStatsInfo> result = new HashMap<String,SkyTrafficStatsInfo>();
		// The reader is opened on each call, and only the header line is skipped before the loop.
		BufferedReader fr = new BufferedReader(new FileReader(new File(procPath)));
		// skip the header line
		fr.readLine();
    	
    	while(true)
    	{
    		// A null from readLine marks end of file and ends the loop.
    		String oneLine = fr.readLine();
    		if(oneLine==null)
    		{
    			break;
    		}
    		
    		String[] vals = oneLine.split(" ");
    		SkyTrafficStatsInfo info = new SkyTrafficStatsInfo();
    		info.idx = Integer.valueOf(vals[0]);
    		info.iface= vals[1];
    		info.acct_tag_hex= vals[2];
    		info.uid_tag_int= Integer.valueOf(vals[3]);
    		info.cnt_set= Integer.valueOf(vals[4]);
    		info.rx_bytes= Long.valueOf(vals[5]);
    		info.rx_packets= Long.valueOf(vals[6]);
    		info.tx_bytes= Long.valueOf(vals[7]);
    		info.tx_packets= Long.valueOf(vals[8]);
    		info.rx_tcp_bytes= Long.valueOf(vals[9]);
    		info.rx_tcp_packets= Long.valueOf(vals[10]);
    		info.rx_udp_bytes= Long.valueOf(vals[11]);
    		info.rx_udp_packets= Long.valueOf(vals[12]);
    		info.rx_other_bytes= Long.valueOf(vals[13]);
    		info.rx_other_packets= Long.valueOf(vals[14]);
    		info.tx_tcp_bytes= Long.valueOf(vals[15]);
    		info.tx_tcp_packets= Long.valueOf(vals[16]);
    		info.tx_udp_bytes= Long.valueOf(vals[17]);
    		info.tx_udp_packets= Long.valueOf(vals[18]);
    		info.tx_other_bytes= Long.valueOf(vals[19]);
    		info.tx_other_packets= Long.valueOf(vals[20]);
    		
    		// merge all lines of the same uid
    		SkyTrafficStatsInfo tmp = result.get(String.valueOf(info.uid_tag_int));
    		// The first line seen for a uid is stored as is, and later lines are added into that
    		// same object. idx, iface and cnt_set therefore come from the first line only. For
    		// example, lines for uid 0 on two interfaces with rx 10 and 5 leave one entry with rx
    		// 15 and the first interface's name.
    		if(tmp==null)
    		{
    			result.put(String.valueOf(info.uid_tag_int), info);
    		}
    		else
    		{
    			tmp.add(info);
    		}
    	}
    	// Reached only after the loop has consumed the whole file.
    	fr.close();
    	
    	return result;
    }
}
