/*
 * Compresses and decompresses whole byte arrays in memory with the JDK's GZIP streams. Both
 * methods return null for null input and may throw IOException, for example on malformed GZIP
 * data.
 */
package com.jaldalin.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
	/**
	 * 用GZIP压缩数据
	 * 
	 * @param data
	 *            待压缩的数据
	 * @return byte[] 压缩后的数据
	 * @throws java.io.IOException
	 */
	public static byte[] gzipCompress(byte[] data) throws IOException{
		if(data != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The GZIP header is written to bos as soon as this stream is created.
			GZIPOutputStream gzos = new GZIPOutputStream(bos);
			
			gzos.write(data);
			// Closing is needed before toByteArray, because close finishes the deflater and writes
			// the GZIP trailer. Without it the returned bytes would be an incomplete stream.
			gzos.close();
			data = bos.toByteArray();
			
			bos.close();
			gzos.close();
		}
		
		return data;
	}

	/**
	 * 用GZIP解压缩数据
	 * 
	 * @param data
	 *            待解压缩的数据
	 * @return byte[] 解压缩后的数据
	 * @throws java.io.IOException
	 */
	public static byte[] gzipDecompress(byte[] data) throws IOException{
		if(data != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ByteArrayInputStream bis = new ByteArrayInputStream(data);

			GZIPInputStream gzis = new GZIPInputStream(bis);
			byte[] buf = new byte[256];
			int num=-1;
			// read returns -1 at end of stream. Each chunk of up to 256 bytes is appended, so the
			// output size is not limited by the buffer.
			while((num = gzis.read(buf)) >= 0){
				bos.write(buf, 0, num);
			}
			data = bos.toByteArray();
			
			bos.close();
			gzis.close();
			bis.close();
		}
		return data;
	}
	
}
