/*
 * Carries a command's header and body arrays through a Parcel. writeToParcel writes the header and
 * then the body, and CREATOR reads them back in that same order.
 */
package com.obbetia.framework.skysdk.schema;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command's header and body bytes, as a synchronous reply crosses the IPC service.
 */
public class SkyCmdByte implements Parcelable {
	private final byte[] header;
	private final byte[] body;

	public SkyCmdByte(byte[] header, byte[] body) {
		this.header = header;
		this.body = body;
	}

	public byte[] getHeader() {
		return header;
	}

	public byte[] getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match createFromParcel, which takes the first array as the header. A null
		// array is written, and read back, as null.
		dest.writeByteArray(header);
		dest.writeByteArray(body);
	}

	public static final Parcelable.Creator<SkyCmdByte> CREATOR = new Parcelable.Creator<SkyCmdByte>() {
		@Override
		public SkyCmdByte createFromParcel(Parcel in) {
			return new SkyCmdByte(in.createByteArray(), in.createByteArray());
		}

		@Override
		public SkyCmdByte[] newArray(int size) {
			return new SkyCmdByte[size];
		}
	};
}
