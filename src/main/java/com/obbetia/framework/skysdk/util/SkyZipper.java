/*
 * Compresses and decompresses whole byte arrays in memory with the gzip format. zip and unzip are
 * independent static calls that share no state. main shows a round trip through both methods.
 */
package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SkyZipper {

	/**
	 * Returns gzip-framed bytes of data, or null after logging if any exception occurs.
	 */
	public static byte[] zip(byte[] data) {
		byte[] b = null;
	
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// finish and close push the deflater's pending output and the gzip trailer into bos,
			// so toByteArray must come after them.
			gzip.finish();
			gzip.close();
			b = bos.toByteArray();
			bos.close();
		} catch (Exception ex) {
			Logger.e("SkyZipper", "zip data error:" + ex.toString());
		}
		return b;
	}

	/**
	 * Returns the decompressed bytes. On any failure, such as input without a gzip header, it logs
	 * the error and returns the input array itself, so a caller cannot detect failure by a null
	 * check.
	 */
	public static byte[] unzip(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			// Output is copied in chunks of up to 1024 bytes until read returns -1.
			byte[] buf = new byte[1024];
			int num = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			byte[] b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
			// data is replaced only after decompression has finished without error.
			data = b;			
		} catch (Exception ex) {
			Logger.e("SkyZipper", "unzip data error:" + ex.toString());

		} 
		
		return data;
	}
	
	/**
	 * Encodes a sample text with ISO-8859-1, zips it and prints both sizes, then unzips and prints
	 * the result. The "original size" is a character count, while the zipped size is a byte count.
	 */
	public static void main(String[] args) {
		 String originalString = "<?xml version='1.0' encoding='GBK'?><?xml-stylesheet type='text/css' href='http://news.163.com/css/allrss.css'?><rss version='2.0'><channel><title>网易手机头条</title><link>http://mobile.163.com/</link><description>手机头条</description><item id='1'><title><![CDATA[三大智能手机操作系统全面PK 哪个更好用？]]></title><link>http://tech.163.com/mobile/12/0428/06/805KDM2000112K8D.html</link><description><![CDATA[眼看就要到五一小长假了，每年这个时候都是一个小的购机高峰期。但是对某些有购机需求的朋友来说，他们可能会感觉有些茫然，不知道买什么样的手机，具体说是不清楚自己应该选择哪个系统平台。 是选择开放的Android平台，还是烂大街的iOS系统亦或是小众WP7平台？其实这三者具有着自己的特色与卖点，下面笔者就为大家来分析以 ]]>......</description><pubDate>2012-04-28 06:51:38</pubDate></item><item id='2'><title><![CDATA[陷阱重重需谨慎 五一购机四大注意事项]]></title><link>http://mobile.163.com/photoview/2ERI0011/16423.html</link><description><![CDATA[ ]]>......</description><pubDate>2012-04-28 07:58:52</pubDate></item><item id='3'><title><![CDATA[手机平板电脑集合体 华硕PadFone试玩]]></title><link>http://mobile.163.com/photoview/2ERI0011/16422.html#p=8033LBNG2ERI0011</link><description><![CDATA[ ]]>......</description><pubDate>2012-04-27 07:33:09</pubDate></item><item id='4'>";
	    	    byte[] test;
				try {
					test = SkyZipper.zip(originalString.getBytes("ISO-8859-1"));
					System.out.println("original size:" + originalString.length());
					System.out.println("zipped size:" + test.length);
					byte[] recoveredTest = SkyZipper.unzip(test);
					System.out.println(new String(recoveredTest, "ISO-8859-1"));	 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	
	}

}
