/*
 * Performs one HTTP or HTTPS request per call to execute, either on its own thread through run or
 * on the caller's thread, and hands back the body text, an error string and a numeric code.
 * Callers set the public fields first: url, doPost, jsonBody, useTypedContent, contentType,
 * multipartUpload, headers, formFields and fileParts decide the method, headers and body. For
 * multipart posts, execute streams the output of buildFormFields, then each file part framed by
 * buildFileHeader, all split by the boundary string. Failures are caught and turned into codes
 * instead of thrown, and the outcome goes to the Handler if one is set, else to onResult.
 */
package com.mivanor.sdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivanor.sdk.network.util.ErrorMessages;
import com.mivanor.wisepad.sdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Thread subclass whose run just calls execute; a subclass overrides onResult to receive results
 * when no Handler is present.
 */
public class HttpTask extends Thread {

	static public String sdkVersionTag = "cb86bb15eb1e";
	public enum ServerEnvironment {
		MIVANOR,
		MSWIPEOTASTORE,
		F2A2MSWIPEOTASTORE,
		MCHARGEMSWIPEOTASTORE,
		MCARDAPI,
		MSWIPEAPI,
        MSWIPETECHCOIN,
		NONE
	}

	/**
	 * Consulted only when useTypedContent is set on a non-JSON, non-multipart POST; SOAP_XML and
	 * NONE fall into the same branch.
	 */
	public enum ContentType {
		SOAP_XML,
		XML,
		JSON,
		NONE		
	}

	/**
	 * Collects error text for the current request; execute replaces it at the start, so calling
	 * execute again does not carry over earlier text.
	 */
	private StringBuffer responseLog;
	public boolean doPost = false;
	public boolean useTypedContent = false;
	public boolean jsonBody = false;
	public boolean multipartUpload = false;
	public boolean debugLogging = false;
	/**
	 * Under HTTPS, the default value and one other constant pin trust to the bundled store; other
	 * values keep the platform's default trust.
	 */
	public ServerEnvironment environment = ServerEnvironment.MIVANOR;
	public ContentType contentType = ContentType.SOAP_XML;
	public String url = "";
	public String requestBody = "";
	private boolean verifyHost = true;
	private boolean verifyPeer = true;
	private Handler handler = null;
	private Context context = null;
	/**
	 * Extra request headers, applied only on the JSON paths (a POST with jsonBody, or a
	 * typed-content POST with ContentType.JSON); setRequestProperty replaces any earlier value for
	 * the same key.
	 */
	public Hashtable<String, String> headers = new Hashtable<String, String>();
	/**
	 * Text fields for multipart posts; Hashtable keys come out in hash order, not insertion order,
	 * so field order in the body is unspecified.
	 */
	public  Hashtable<String, String> formFields = new Hashtable<String, String>();
	/**
	 * Raw file bodies for multipart posts; the position in the list gives the part its name, and a
	 * null entry still sends a header with an empty body.
	 */
	public ArrayList<byte[]> fileParts = new ArrayList<byte[]>();
	private String boundaryDashes = "--";
	private String lineBreak = "\r\n";

	public HttpTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		execute();
	}

	public void execute() {

		HttpURLConnection urlConnection = null;
		OutputStream dos = null;
		InputStream influx = null;

		responseLog = new StringBuffer();
		StringBuffer response = new StringBuffer();

		// Stays 0 unless a branch below sets it; the 200 case is also reset to 0, so 0 marks
		// success to the receiver.
		int serverResponseCode = 0;

		String twoHyphens = boundaryDashes;

		try
		{
			URL url = new URL(this.url);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			// System properties are process-wide, so this turns keep-alive off for every URL
			// connection in the app, not just this one.
			System.setProperty("http.keepAlive", "false");
			URLConnection tmp = url.openConnection();
			if (tmp instanceof URLConnection) {
				if (url.getProtocol().toLowerCase().equals("https")) {
					if(environment == ServerEnvironment.MIVANOR) {
						// Trust only the certificates in the bundled store
						KeyStore trustStore  = KeyStore.getInstance("BKS");
						InputStream in = context.getResources().openRawResource(R.raw.mivanor);
						trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
						in.close();

						// Trust managers come from the loaded store, and the TLS context gets no
						// key managers, so no client certificate is offered.
						TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
						trustManagerFactory.init(trustStore);
						SSLContext sslContext = SSLContext.getInstance("TLS");
						sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
						urlConnection = (HttpsURLConnection) tmp;

						// On API 19 and below the factory is wrapped in TlsSocketFactory; newer
						// releases get the context's factory unwrapped.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
							( (HttpsURLConnection) urlConnection).setSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
						} else {
							( (HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
						}
					} else if(environment == ServerEnvironment.MSWIPEAPI) {
						// Same trust setup as the branch above, reading the same raw resource.
						KeyStore trustStore  = KeyStore.getInstance("BKS");
						InputStream in = context.getResources().openRawResource(R.raw.mivanor);
						trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
						in.close();

						TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
						trustManagerFactory.init(trustStore);
						SSLContext sslContext = SSLContext.getInstance("TLS");
						sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
						urlConnection = (HttpsURLConnection) tmp;
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
							( (HttpsURLConnection) urlConnection).setSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
						} else {
							( (HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
						}
					} else {
						// Any other environment keeps the platform's default HTTPS trust and host
						// name checks.
						urlConnection = (HttpsURLConnection) tmp;
					}
				} else {
					urlConnection = (HttpURLConnection) tmp;
				}

				// Up to 15 s to connect and 60 s between reads; either limit ends in
				// SocketTimeoutException, sorted below by its message into 804 or 803.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(60000);
				
				if(doPost) {
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);

					if(multipartUpload) {
						// The same boundary string goes into this header and every delimiter
						// written below; if they differed, the server could not split the parts.
						urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary());
						OutputStream out = urlConnection.getOutputStream();
						StringBuffer sentPayloadBuffer = new StringBuffer();

						String str = buildFormFields(boundary());
						sentPayloadBuffer.append(str);
						out.write(str.getBytes());
						// Each part is written as header, raw bytes, then CRLF, so the next
						// delimiter starts on its own line.
						for(int f = 0; f < fileParts.size(); f++) {		        		
							byte[] fileData = fileParts.get(f);
							String fileHeader = buildFileHeader(f);
							out.write(fileHeader.getBytes());
							sentPayloadBuffer.append(fileHeader);
							if(fileData != null) {
								int count = 0;
								int buffersize = 1024;
								// Writes in 1024-byte slices, shrinking the last one: a 2500-byte
								// file goes out as 1024, 1024, then 452, and count reaching 2500
								// ends the loop. An empty array gives a zero-length write and an
								// immediate break.
								while(true) {
									try
									{
										if((count + buffersize) > fileData.length ) {
											buffersize = fileData.length - count;
										}
										out.write(fileData, count, buffersize);
										count += buffersize;
										if(count >= fileData.length) {
											break;
										}
									} catch(Exception e) {
										break;
									}
								}
							}
							String end = lineBreak;
							out.write(end.getBytes());
							sentPayloadBuffer.append(end);								
						}

						// The closing delimiter has dashes on both sides, marking the end of the
						// multipart body.
						String end = twoHyphens + boundary() + twoHyphens + lineBreak;
						out.write(end.getBytes());
						sentPayloadBuffer.append(end);

						out.close(); 
					} else {
						// The JSON Content-Type is set before the caller's headers, so a caller
						// header with the same name overrides it.
						if(doPost && jsonBody) {
							urlConnection.setRequestProperty("Content-Type", "application/json");
							if(headers != null && headers.size() > 0 ) {
								for (Map.Entry<String, String> entry : headers.entrySet()) {
									urlConnection.setRequestProperty(entry.getKey(), entry.getValue());									
								}
							}
						} else {
							// Without typed content the body is declared form-urlencoded, and
							// caller headers are not applied.
							if(!useTypedContent) {
								urlConnection.setRequestProperty 
								("Content-Type", "application/x-www-form-urlencoded");
							} else {
								if(contentType == ContentType.XML) {
									urlConnection.setRequestProperty ("Content-Type", "text/xml; charset=utf-8;");
									urlConnection.setRequestProperty ("Accept", "application/xml;");
								} else if(contentType == ContentType.JSON) {
									urlConnection.setRequestProperty 
									("accept-language", "en-US,en;q=0.8");
									urlConnection.setRequestProperty 
									("content-type", "application/json");
									urlConnection.setRequestProperty ("accept", "*/*");							
									// Caller headers come after the three defaults and can replace
									// any of them.
									if(headers != null ) {
										for (Map.Entry<String, String> entry : headers.entrySet()) {
											urlConnection.setRequestProperty(entry.getKey(), entry.getValue());									
										}								
									}							
								} else {
									if(jsonBody) {
										urlConnection.setRequestProperty 
										("Content-Type", "application/json");										
									} else {
										urlConnection.setRequestProperty 
										("Content-Type", "application/soap+xml;");
									}
								}
							}							
						}
						// Length is counted in UTF-8 bytes, not characters: a body "é" is one char
						// but two bytes. Fixed-length mode sends that number as Content-Length and
						// has to be set before getOutputStream.
						byte[] payload = requestBody.getBytes("UTF-8");
						urlConnection.setFixedLengthStreamingMode(payload.length);
						dos = new BufferedOutputStream(urlConnection.getOutputStream());
						dos.write(payload);
						dos.flush();
						dos.close();
					}						
				} else {
					// GET sends no body; connect opens the link before the status is read, and
					// redirects are followed.
					urlConnection.setAllowUserInteraction(false);
					urlConnection.setRequestMethod("GET");
					if(jsonBody) {
						urlConnection.setRequestProperty("Content-Type", "application/json");
					}
					urlConnection.setInstanceFollowRedirects(true);
					urlConnection.connect();
				}

				// Blocks until the status line is read, after any body has been written above.
				serverResponseCode = urlConnection.getResponseCode();
				String serverResponseMessage = urlConnection.getResponseMessage();
				// Which responses get their body read: 200 always; with jsonBody any status, using
				// the error stream from 400 up; otherwise 201, 400 and 401 keep just the status
				// message, and other codes record an error text with the status.
				if (serverResponseCode == 200) {
					influx = new BufferedInputStream(urlConnection.getInputStream());

				} else {
					if(jsonBody) {
						if (serverResponseCode >= 200 && serverResponseCode < 400) {
							influx = new BufferedInputStream(urlConnection.getInputStream());
						} else {
							influx = new BufferedInputStream(urlConnection.getErrorStream());
						}
					} else {
						if (serverResponseCode == 201 || serverResponseCode == 401) {
							response.append(urlConnection.getResponseMessage());
							responseLog.append(serverResponseMessage);
						} else if (serverResponseCode == 400) {
							response.append(urlConnection.getResponseMessage());
							responseLog.append(serverResponseMessage);
						} else {
							responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + serverResponseCode + " " + serverResponseMessage);
						}
					}
				}

				// The body is only read for 200 responses or JSON requests
				if (influx != null) {
					// Reads the whole stream into a growing buffer before decoding, so a UTF-8
					// character split across two 1024-byte reads is still decoded whole.
					byte[] byteArray = new byte[1024];
					int lenghtOfFile = 1024;
					ByteArrayBuffer baf = new ByteArrayBuffer(lenghtOfFile);

					while (true) {
						int bytesRead;
						bytesRead = influx.read(byteArray);
						if (bytesRead == -1) {
							break;
						}
						baf.append(byteArray, 0, bytesRead);
					}

					byteArray = baf.toByteArray();
					response.append(new String(byteArray, "UTF-8"));										
					baf.clear();
					influx.close();
					// A plain 200 response reports no error code
					if (serverResponseCode == 200) {
						serverResponseCode = 0;
					}
					// With jsonBody a 204 reaches here; its code is kept and the log notes the
					// empty result.
					if (serverResponseCode == 204) {
						responseLog.append("no data found");
					}
				}
			} else {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10006));
				serverResponseCode = 0;
			}

		} catch (MalformedURLException urll) {
			urll.printStackTrace();
			String errorMsg = "";
			if(urll.getLocalizedMessage() != null ) {
				errorMsg = ", " + urll.getLocalizedMessage();
			}
			responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + errorMsg);
		} catch (UnknownHostException unh) {
			if(!ErrorMessages.isNetworkAvailable(context)) {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (801), " + ErrorMessages.getErrorMessage(context, 801));
				serverResponseCode = 801;
			} else {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (805), " + ErrorMessages.getErrorMessage(context, 805));
				serverResponseCode = 805;
			}
			unh.printStackTrace();
		} catch (SocketTimeoutException sockTimeout) {
			sockTimeout.printStackTrace();
			String errorMsg = "";
			if(sockTimeout.getLocalizedMessage() != null ) {
				errorMsg = ", " + sockTimeout.getLocalizedMessage();
			}
			// Only a message containing "read timed out" counts as a read timeout (804); any other
			// timeout, such as on connect, becomes 803.
			if(sockTimeout.getLocalizedMessage() != null
					&& sockTimeout.getLocalizedMessage().toLowerCase().contains("read timed out") ) {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (804)" + errorMsg);
				serverResponseCode = 804;
			} else {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (803)" + errorMsg);
				serverResponseCode = 803;
			}									
		} catch (ConnectException connE) {
			// Refused connection: 801 with no network, 802 otherwise.
			if(!ErrorMessages.isNetworkAvailable(context)) {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (801), " + ErrorMessages.getErrorMessage(context, 801));
				serverResponseCode = 801;
			} else {
				responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (802), " + ErrorMessages.getErrorMessage(context, 802));
				connE.printStackTrace();
				serverResponseCode = 802;
			}							
		}  catch (IOException e) {
			String errorMsg = "";
			if(e.getLocalizedMessage() != null ) {
				errorMsg = ", " + e.getLocalizedMessage();
			}
			responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (701)" + errorMsg);
			serverResponseCode = 701;
			e.printStackTrace();					
		} catch(Exception e2) {
			String errorMsg = "";
			if(e2.getLocalizedMessage() != null ) {
				errorMsg = ", " + e2.getLocalizedMessage();
			}
			responseLog.append(ErrorMessages.getErrorMessage(context, 10001) + " (700)" + errorMsg);
			serverResponseCode = 700;
			e2.printStackTrace();
		} finally {
			// Cleanup runs on every path; close and disconnect failures are swallowed so they
			// cannot replace the recorded result.
			try
			{
				if (influx != null)
					influx.close();
			} catch (Exception e) {

			}
			if (null != dos) {
				try {
					dos.flush();
					dos.close();
				} catch (Exception e) {

				}
			}
			if (null != urlConnection) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {

				}
			}
		}

		// For codes 801 to 805 the accumulated log is replaced by the localized message for that
		// code, with the code passed as the format argument; other codes keep the log text.
		String errorMsg = responseLog.toString();
		if(serverResponseCode == 801) {
			errorMsg = String.format(ErrorMessages.getErrorMessage(context, 801), "" + serverResponseCode);
		} else if(serverResponseCode == 802) {
			errorMsg = String.format(ErrorMessages.getErrorMessage(context, 802), "" + serverResponseCode);
		} else if(serverResponseCode == 803) {
			errorMsg = String.format(ErrorMessages.getErrorMessage(context, 803), "" + serverResponseCode);
		} else if(serverResponseCode == 804) {
			errorMsg = String.format(ErrorMessages.getErrorMessage(context, 804), "" + serverResponseCode);
		} else if(serverResponseCode == 805) {
			errorMsg = String.format(ErrorMessages.getErrorMessage(context, 805), "" + serverResponseCode);
		}					

		// With no Handler the callback runs on the thread that ran execute, which after start() is
		// this worker thread.
		if(handler == null) {			

			onResult(response.toString(), errorMsg, "" + serverResponseCode);
		} else {			
			// Handler delivery uses what 0 and three string extras: httperror, networkErrCode and
			// responsedata.
			Message msg = new Message();
			Bundle bundle = new Bundle();

			msg.what = 0;
			bundle.putString("httperror", errorMsg);
			bundle.putString("networkErrCode", "" + serverResponseCode);
			bundle.putString("responsedata", response.toString());								

			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}

	/**
	 * Fixed delimiter shared by the Content-Type header and every part; it must not occur inside
	 * any field value or file body, or the server would split there.
	 */
	String boundary() {
		return "----V2ymHFg03ehbqgZCaKO6jy";
	}

	/**
	 * Builds one part per form field: delimiter line, Content-Disposition with the name, an empty
	 * line, then the value and CRLF. An empty table yields an empty string, leaving just the file
	 * parts.
	 */
	String buildFormFields(String boundary) {

		Enumeration<String> fieldNames = formFields.keys();
		StringBuffer formFieldBuffer = new StringBuffer();

		while (fieldNames.hasMoreElements()) {
			String fieldName = (String) fieldNames.nextElement();
			String fieldData = formFields.get(fieldName);

			formFieldBuffer.append(boundaryDashes + boundary() + lineBreak);
			formFieldBuffer.append("Content-Disposition: form-data; name=\"");
			formFieldBuffer.append(fieldName);
			formFieldBuffer.append("\"\r\n");
			formFieldBuffer.append("\r\n");
			formFieldBuffer.append(fieldData);
			formFieldBuffer.append("\r\n");					
		}	

		return formFieldBuffer.toString();
	}

	/**
	 * Names parts from one: index 0 gives field fileUpload1 and file filename1.jpg, and every part
	 * is declared image/jpg whatever its bytes.
	 */
	String buildFileHeader(int fileindex) {

		int index = fileindex + 1;
		String fieldName = "fileUpload" + index;
		String fileName = "filename" + index + ".jpg";

		StringBuffer fileHeaderBuffer = new StringBuffer();

		fileHeaderBuffer.append(boundaryDashes + boundary() + lineBreak);
		fileHeaderBuffer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + lineBreak);
		fileHeaderBuffer.append("Content-Type: image/jpg" + lineBreak );
		fileHeaderBuffer.append( lineBreak );

		return fileHeaderBuffer.toString();
	}

	/**
	 * Empty hook called by execute when no Handler is set; res is the body or status message,
	 * error the text, and errorCode the numeric code as a string, "0" on a plain 200.
	 */
	protected void onResult(String res, String error, String errorCode) {

	}

}
