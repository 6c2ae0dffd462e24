/*
 * Provides one shared HTTP client that runs GET, form-encoded POST and multipart file-upload
 * requests on the executor from ExecutorManager and reports each result to an Android Handler.
 * Each public method only queues a task and returns at once; the matching private worker opens the
 * connection, sends the body, reads the reply and posts a Message. Success arrives as what 10 with
 * the response text, and failure as what 20 with a short error string. While ChatSessionManager
 * reports initializing, every worker first rewrites "http:" to "https:". Each worker handles a 30x
 * reply by calling itself again with the Location header.
 */
package cn.xiaoneng.http;

import android.os.Handler;

import cn.xiaoneng.core.ChatSessionManager;
import cn.xiaoneng.util.ExecutorManager;
import cn.xiaoneng.util.Logger2;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequester {
	
	List<Object> pending = new ArrayList<Object>();

	/**
	 * Queues doPostFiles on the shared executor; note the worker takes the Handler first, unlike
	 * this method's argument order.
	 */
	public void postFiles(final String url, final Map<String, File> files,
			final  Handler myHandler){
		//任务处理线程池
		ExecutorManager.getInstance().getExecutor().execute(new Runnable(){
			public void run(){
				doPostFiles(myHandler,url,files);
			}
		});
		
	}
	
	private HttpRequester() {

	}
	
	/**
	 * Queues doPost on the shared executor so the caller never blocks; the outcome reaches
	 * myHandler as a Message.
	 */
	public void post(final String url,final Map<String, Object> params,final  Handler myHandler){
			//任务处理线程池
		ExecutorManager.getInstance().getExecutor().execute(new Runnable(){
			public void run(){
				doPost(url,params,myHandler);
			}
		});
		
		
	}
	
	
	/**
	 * Queues doGet on the shared executor; the reply text or error string is delivered later
	 * through myHandler.
	 */
	public void get(final String url ,final  Handler myHandler){
		
		
		ExecutorManager.getInstance().getExecutor().execute(new Runnable(){
			public void run(){
				doGet(url, myHandler);
			}
		});

	}

	

	/**
	 * The JVM initializes this holder class once, on the first getInstance call, so the single
	 * instance is built lazily without explicit locking.
	 */
	private static class InstanceHolder {
		private static HttpRequester instance = new HttpRequester();
	}

	public static HttpRequester getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Sends params as a URL-encoded body and posts what 10 with the StringBuilder of the reply, or
	 * what 20 on a non-200, non-30x code or any exception.
	 */
	private void doPost(String url, Map<String, Object> params,
			Handler mHandler) {
		// String.replace changes every "http:" in the string, including any inside the query, not
		// only the scheme.
		if(ChatSessionManager.getInstance().initializing && url.contains("http:")){
			url=url.replace("http:", "https:");
		}
		HttpURLConnection conn=null;
        DataOutputStream dos = null;
        BufferedReader br=null;
        StringBuilder sb=new StringBuilder();
        // If the URL starts with neither "http:" nor "https:", conn stays null, the first setter
        // throws, and the catch reports what 20.
        try {
        	if (url.startsWith("https:")) {
    			// Certificates and host names are checked by the platform defaults
    			URL serverUrl = new URL(url);
    
    			HttpURLConnection conn0= (HttpURLConnection) serverUrl.openConnection();
    			conn= (HttpsURLConnection) UrlConnectionDelegate.openConnection(conn0);
    		} else if (url.startsWith("http:")) {
    			URL serverUrl = new URL(url);

				conn= (HttpURLConnection) serverUrl.openConnection();
				conn=(HttpURLConnection) UrlConnectionDelegate.openConnection(conn);
    		}
        	// 100 * 100 gives a 10,000 ms connect timeout and 100 * 200 a 20,000 ms read timeout.
        	conn.setConnectTimeout(100 * 100);
            conn.setReadTimeout(100 * 200);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.connect();
            dos = new DataOutputStream(conn.getOutputStream());
            StringBuilder data=new StringBuilder();
            // A null params map sends an empty body; values go through String.valueOf and UTF-8
            // URL encoding, while keys are appended unencoded.
            if(params !=null){
            	for(Map.Entry<String, Object> field: params.entrySet()){
                	data.append(field.getKey());
                	data.append("=");
                	data.append(URLEncoder.encode(String.valueOf(field.getValue()),"UTF-8"));
                	data.append("&");
                }
                // Drops the trailing "&", so {a=1, b=x y} becomes "a=1&b=x+y"; an empty non-null
                // map makes this index -1, which throws and ends as what 20.
                data.deleteCharAt(data.length()-1);
            }
            // writeBytes keeps only the low byte of each char, which is enough because URL
            // encoding leaves only ASCII.
            dos.writeBytes(data.toString());
            dos.flush();
            // The reply is read one char at a time into sb, and the builder itself, not a String,
            // is the message object.
            if (conn.getResponseCode() == 200) {
                br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                int f; 
                while((f=br.read())!=-1){
                	sb.append((char)f);        	
                }
                mHandler.sendMessage(mHandler.obtainMessage(10, sb));
            }else if((conn.getResponseCode()/10)==30){
    			String ul = conn.getHeaderField("Location");
    			doPost(ul,params,mHandler);
            }
            else{
            	mHandler.sendMessage(mHandler.obtainMessage(20,"网络异常"));
            }
        } catch (Exception e) {
        	// Every failure, including a bad URL or I/O error, reaches the Handler as the same
        	// what 20 message.
        	mHandler.sendMessage(mHandler.obtainMessage(20,"网络异常"));
        }finally {
            if(dos!=null){
            	try {
            		dos.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            if(br!=null){
            	try {
            		br.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
            if(conn!=null){
            	conn.disconnect();
            }
       }
	}
	
	
	/**
	 * Same flow as doPost without a request body: connect, log the status, then post the reply
	 * builder, follow a 30x, or report failure.
	 */
	private void doGet(String url,Handler mHandler){
		if(ChatSessionManager.getInstance().initializing && url.contains("http:")){
			url=url.replace("http:", "https:");
		}
		
		
		HttpURLConnection conn = null;
		BufferedReader br=null;
		StringBuilder sb=new StringBuilder();
		
		
		try {
			if (url.startsWith("https:")) {
				// Certificates and host names are checked by the platform defaults
				URL serverUrl = new URL(url);

				HttpURLConnection conn0= (HttpURLConnection) serverUrl.openConnection();
				conn= (HttpsURLConnection) UrlConnectionDelegate.openConnection(conn0);
			} else if (url.startsWith("http:")) {
				URL serverUrl = new URL(url);

				conn= (HttpURLConnection) serverUrl.openConnection();
				conn=(HttpURLConnection) UrlConnectionDelegate.openConnection(conn);
			}
			conn.setConnectTimeout(100 * 100);
			conn.setReadTimeout(100 * 200);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			conn.connect();
			// getResponseCode is called several times below; HttpURLConnection caches the status
			// after the first read.
			Logger2.debug("connection.getResponseCode()=="+conn.getResponseCode());
			if (conn.getResponseCode() == 200) {
				br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				int f; 

				while((f=br.read())!=-1){
					sb.append((char)f);        	
				}
				mHandler.sendMessage(mHandler.obtainMessage(10, sb));
			}else if((conn.getResponseCode()/10)==30){
    			String ul = conn.getHeaderField("Location");
    			doGet(ul,mHandler);
            }
			else{
				mHandler.sendMessage(mHandler.obtainMessage(20,"网络异常"));
			}
	
		}catch (Exception e) {
			mHandler.sendMessage(mHandler.obtainMessage(20,"网络异常"));
		}finally {
			try {
				if(br!=null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(conn!=null){
				conn.disconnect();
			}
		}

		
		
	}
	private static byte[] buffer = new byte[1024 * 10];
	/**
	 * Streams each file as one multipart part, then posts what 10 with the reply as a String, or
	 * what 20 on failure.
	 */
	private void doPostFiles(Handler handler,String url,Map<String,File> files){
		if(ChatSessionManager.getInstance().initializing && url.contains("http:")){
			url=url.replace("http:", "https:");
		}
		// A random UUID serves as the boundary so it is unlikely to appear inside any file's
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString(); 
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; 
			try {
				URL serverUrl = new URL(url);
				HttpURLConnection conn =null;
				if (url.startsWith("https:")) {
					// Certificates and host names are checked by the platform defaults
					HttpURLConnection conn0= (HttpURLConnection) serverUrl.openConnection();
					conn= (HttpsURLConnection) UrlConnectionDelegate.openConnection(conn0);
				} else if (url.startsWith("http:")) {
					conn= (HttpURLConnection) serverUrl.openConnection();
					conn=(HttpURLConnection) UrlConnectionDelegate.openConnection(conn);
				} 
				// Only a 60,000 ms read timeout is set here; the connect timeout keeps the
				// connection's default.
				conn.setReadTimeout(60 * 1000);
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "keep-alive");
	            conn.setRequestProperty("Charsert", "UTF-8");
	            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); 
	            DataOutputStream  dos = new DataOutputStream(conn.getOutputStream()); 
	            
	            if (files != null) {
	    			for (Map.Entry<String, File> extra : files.entrySet()) {
	    				//保存实体键值对
	    				StringBuilder entity = new StringBuilder();
	    				entity.append(PREFIX);
	    				entity.append(BOUNDARY);
	    				entity.append(LINE_END);
	    				// Each map key becomes the form field name and the file's own name the
	    				// filename, for example name="img"; filename="a.jpg".
	    				entity.append("Content-Disposition: form-data; name=\"" + extra.getKey() + "\"; filename=\"" + extra.getValue().getName() + "\"" 
	    						+ LINE_END);
	    				entity.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
	    				entity.append(LINE_END);
	    				dos.write(entity.toString().getBytes());
	    				FileInputStream fis = new FileInputStream(extra.getValue()); 
	    				int count = 0;  
	    				// The 10 KB static buffer is one array for the whole class, reused by
	    				// every upload call.
	    				while ((count = fis.read(buffer)) != -1) {
	    				dos.write(buffer, 0, count);  
	    				} 
	    				fis.close(); 
	    				dos.write(LINE_END.getBytes());
	    			}

	    		}
	            //添加结束标志  
	            dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());  
	            // The closing marker is --BOUNDARY-- followed by CRLF, which ends the multipart
	            // body after the last part.
	            dos.flush();
			
	            InputStream is =null;
			if (conn.getResponseCode() == 200) {
                is=conn.getInputStream();
                InputStreamReader isr=new InputStreamReader(is);
                BufferedReader in=new BufferedReader(isr);
                String inputLine = "";
                String resultData="";
                // readLine strips line breaks, so a multi-line reply arrives as one joined String.
                while((inputLine = in.readLine())!=null){
                    resultData=resultData+inputLine;
                }
                handler.sendMessage(handler.obtainMessage(10, resultData));
            }else if((conn.getResponseCode()/10)==30){
            		String ul = conn.getHeaderField("Location");
            		doPostFiles(handler,ul,files);
            }
            else{
            	handler.sendMessage(handler.obtainMessage(20,"网络异常"));
            }
			
			dos.close();
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(20,"网络异常"));
		} catch (OutOfMemoryError er){
			handler.sendMessage(handler.obtainMessage(20,"内存异常"));
		}

		
	}

}
