/*
 * Downloads the file named by the Intent's "url" extra into the "savepath" file on the
 * IntentService worker thread, resuming after any bytes already on disk through an HTTP Range
 * header. Progress goes to the "receiver" ResultReceiver as a Bundle whose int "progress" is 0–100
 * while bytes arrive, 100 when the transfer ends or on a 416 reply, and -1 on any other non-2xx
 * reply or on an exception.
 */
package com.talmeren.lib.core.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

	/**
	 * Result code for every send; a receiver tells progress, completion and failure apart only by
	 * the "progress" value.
	 */
	public static final int UPDATE_PROGRESS = 2014;
	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String urlStr = intent.getStringExtra("url");
		String filesavepath = intent.getStringExtra("savepath");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			// Stays -1 when no file exists, so the Range header below is skipped and the download
			// starts at byte 0.
			long downloadedLength = -1;

			// 为了断点续传，读取已下载的文件长度
			File fileSave = new File(filesavepath);
			if (fileSave.exists() && fileSave.isFile()) {
				downloadedLength = fileSave.length();
			}

			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);

			// 设置断点续传的开始位置
			if (downloadedLength > 0) {
				conn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
			}

			// 连接，从url中获取响应信息
			conn.connect();
			int responseCode = conn.getResponseCode();

			// Any 2xx is accepted, so both a full 200 body and a partial 206 body are written.
			if (responseCode / 100 == 2) {
				// 服务器返回的数据是从0开始的，应该在读取的基础上改为从downloadedLength开始读
				long download_from = 0;
				
				// 已下载的字节数，包含续传的起始位置
				long downloadedSize = 0;
				
				// 解析返回值，取出 开始位置
				String fromHeader = conn.getHeaderField("content-range");
				if (fromHeader != null) {
					String[] range = fromHeader.substring("bytes=".length()).split("-");
					download_from = Long.valueOf(range[0]);
				}
				
				// 文件的总长度，需要加上frmHeader中的起始位置
				long filesize = download_from + conn.getContentLength();
				downloadedSize = download_from;

				is = new BufferedInputStream(conn.getInputStream());
				// "rw" creates the file if needed and keeps existing bytes, so the seek lets new
				// data append after the resumed part.
				raf = new RandomAccessFile(fileSave, "rw");
				// 开始下载
				raf.seek(download_from);
				byte[] buffer = new byte[1024];
				int length = 0;
				int percent = 0;
				// Ends at end of stream, or on the read after the percentage has reached 100.
				while ((length = is.read(buffer)) != -1 && percent != 100) {
					downloadedSize += length;
					if (filesize > 0) {
						Bundle data = new Bundle();
						// Integer division truncates: 2500 of 10000 bytes gives 25.
						percent = (int) ((100 * downloadedSize) / filesize);
						data.putInt("progress", percent);
						//receiver把数据进行传递
						receiver.send(UPDATE_PROGRESS, data);
					}
					raf.write(buffer, 0, length);
				}

				raf.close();
				is.close();
			} else if (responseCode == 416) {
				//4xx 请求错误，收到这个错误之后应该不在续传下去了
				Bundle data = new Bundle();
				// 416 means the requested range starts past the end, which is treated as an
				// already complete file.
				data.putInt("progress", 100);
				receiver.send(UPDATE_PROGRESS, data);
				return;
			} else {
				Bundle data = new Bundle();
				data.putInt("progress", -1);
				receiver.send(UPDATE_PROGRESS, data);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A download that breaks off leaves neither the file, the stream nor the connection open.
			try {
				if (raf != null) raf.close();
				if (is != null) is.close();
			} catch (IOException ignored) {
			}
			if (conn != null) conn.disconnect();
			Bundle data = new Bundle();
			data.putInt("progress", -1);
			receiver.send(UPDATE_PROGRESS, data);
			return;
		}
		// Reached only after the 2xx branch has written the whole stream.
		Bundle data = new Bundle();
		data.putInt("progress", 100);
		receiver.send(UPDATE_PROGRESS, data);
	}
}
