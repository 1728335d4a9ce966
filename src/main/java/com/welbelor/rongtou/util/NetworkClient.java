package com.welbelor.rongtou.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.ui.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 与服务器通讯: sends a request (5-digit code + '#'-joined fields) as one line over TCP to
 * WSDApplication.IP:PORT, off the main thread, and hands the answer back on the main thread. The
 * answer line is "OK " + data or "NO " + the refusal's message. The system properties
 * rongtou.host and rongtou.port point it at another server.
 */
public class NetworkClient {

	private static final String OK = "OK ";
	private static final int TIMEOUT = 30000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** One thread a client, so its requests share its connection in turn; it ends when idle. */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private boolean isWaitingShow = false;
	private volatile Socket socket;
	private BufferedReader reader;
	private Writer writer;

	public NetworkClient(Context context) {
		this.context = context;
		executor.allowCoreThreadTimeOut(true);
	}

	public NetworkClient isWaitingShow(boolean isWaitingShow) {
		this.isWaitingShow = isWaitingShow;
		return this;
	}

	public void doRequestData(final String content, final Response response) {
		final ProgressDialog waitingDialog = isWaitingShow && context instanceof Activity ? ProgressDialog.show(context, null, "请稍候...") : null;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String answer;
				try {
					answer = send(content);
				} catch (IOException e) {
					UIUtil.e("NetworkClient", "request failed: " + e);
					disconnect();
					answer = "NO 网络连接失败，请稍后再试";
				}
				final String result = answer;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (waitingDialog != null && waitingDialog.isShowing()) {
							waitingDialog.dismiss();
						}
						String data = result.substring(OK.length());
						if (result.startsWith(OK)) {
							response.onSuccess(data);
						} else {
							UIUtil.showToast(context, data);
							response.onFail(data);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on the executor's one thread only.
	 */
	private String send(String content) throws IOException {
		if (socket == null) {
			Socket connection = new Socket();
			connection.connect(new InetSocketAddress(System.getProperty("rongtou.host", WSDApplication.IP), Integer.getInteger("rongtou.port", WSDApplication.PORT)), TIMEOUT);
			connection.setSoTimeout(TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), WSDApplication.ENCODING));
			writer = new OutputStreamWriter(connection.getOutputStream(), WSDApplication.ENCODING);
			socket = connection;
		}
		writer.write(content + "\n");
		writer.flush();
		String line = reader.readLine();
		if (line == null || line.length() < OK.length()) {
			throw new IOException("connection closed");
		}
		return line;
	}

	/**
	 * Closes the connection; the next request connects again.
	 */
	public void disconnect() {
		Socket connection = socket;
		socket = null;
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				UIUtil.e("NetworkClient", "close failed: " + e);
			}
		}
	}

	/**
	 * @return true while nobody is logged in
	 */
	public static boolean isLoginRequired() {
		return WSDApplication.sessionInfo == null || WSDApplication.userInfo == null;
	}

	public static void toLoginPager(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public interface Response {
		void onSuccess(Object object);

		void onFail(Object object);
	}
}
