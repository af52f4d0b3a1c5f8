/*
 * Downloads files from URLs into a directory on background AsyncTasks and reports the outcome to
 * Observable observers. startDownload names the local file after the last segment of the URL path,
 * skips it when that file already exists unless overwriting is on, and records the task in tasks
 * under its URL. Each task removes itself from tasks when it finishes or is cancelled, then
 * notifies observers with the URL on success, an Exception on failure or cancellation, or an
 * Integer byte count for progress. isFinished is true once tasks is empty.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Observable;

/**
 * A class to manage local storage of files from internet 
 */
public class DownloadManager2 extends Observable {
	
	public Context context;
	public String directory;
	
	/**
	 * Running tasks keyed by the exact URL string passed to startDownload; cancelDownload looks
	 * them up by that key.
	 */
	public HashMap<String, DownloadTask> tasks;
	
	public boolean updateProgress = false;
	public boolean overwriteExisting = false;
	
	public DownloadManager2(Context context, String directory) {
		this.context = context;
		this.directory = directory;
		tasks = new HashMap<String, DownloadTask>();
	}
	
	/**
	 * cancel(true) may interrupt the worker thread; the read loop also polls isCancelled() each
	 * chunk, and AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	public void cancelDownload(String url) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			task.cancel(true);
		}
	}
	
	public File getFile(String urlStr) {
		
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
		}
		
		String name = url.getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		
		File file = new File(directory + "/" + name);
		
		if (file.exists()) {
			return file;
		} else {
			Logger.e("Can't find file on filesystem");
			return null;
		}
	}
	
	public String getFilePath(String urlStr) {
		
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
		}
		
		String name = url.getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		
		File file = new File(directory + "/" + name);
		
		if (file.exists()) {
			return directory + "/" + name;
		} else {
			Logger.e("Can't find file on filesystem");
			return null;
		}
	}
	
	public boolean isFinished() {
		return tasks.isEmpty();
	}
	
	public void setOverwriteExisting(boolean b) {
		overwriteExisting = b;
	}
	
	public void setUpdateProgress(boolean b) {
		updateProgress = b;
	}
	
	public void startDownload(String urlStr) {
		
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
		}
		
		String name = url.getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		
		File file = new File(directory + "/" + name);
		
		if (!file.exists() || overwriteExisting) {
			DownloadTask task = new DownloadTask(context, urlStr);
			tasks.put(urlStr, task);
			task.execute(new String[]{urlStr, directory});
		}
	}
	
	/**
	 * Observable.notifyObservers does nothing unless setChanged was called first, so every
	 * notification below is preceded by one of these calls.
	 */
	public static void markProgress(DownloadManager2 dm) {
		dm.setChanged();
	}
    public static void markFailed(DownloadManager2 dm) {
        dm.setChanged();
	}
    public static void markCompleted(DownloadManager2 dm) {
    	dm.setChanged();
	}
    public static void markCancelled(DownloadManager2 dm) {
    	dm.setChanged();
	}
    
    public class DownloadTask extends AsyncTask {
    	
    	public Context context;
    	
    	public String url;
    	
    	public DownloadTask(Context context, String url) {
			this.context = context;
			this.url = url;
		}
    	
    	@Override
    	public Object doInBackground(Object[] params) {
    	    
    		String[] strings = (String[]) params;
    		
    		try { 
	            URL url = new URL(strings[0]);
	            URLConnection connection = url.openConnection(); 
	            connection.connect();
	            
	            InputStream input = new BufferedInputStream(connection.getInputStream());
	            
	            String name = url.getPath();
	            name = name.substring(name.lastIndexOf('/') + 1);
	            
	            OutputStream output;

	    		// A null directory sends the file to app-private storage through openFileOutput
	    		// instead.
	    		if (strings[1] != null) {
	    			output = new FileOutputStream(strings[1] + "/" + name);
	    		} else {
	    			output = context.openFileOutput(name, Context.MODE_PRIVATE);
	    		}
		            
	            byte data[] = new byte[8192];

	            int total = 0;
	            
	            // Only a declared length of exactly 0 stops here; an unknown length, reported as
	            // -1, goes on to the read loop.
	            if (connection.getContentLength() == 0) {
	            	return false;
	            }
	         
	            int count;
	            while ((count = input.read(data)) != -1) {
	                
	            	if (isCancelled()) {
	            		output.close();
	            		input.close();
	            		File tmp = new File(strings[1] + "/" + name);
	            		tmp.delete();
	            		
	            		return false;
	            	}
	            	
	            	total += count;
	                output.write(data, 0, count);
	                
	                // Progress is cumulative bytes, not a percentage: if three reads return 8192
	                // bytes each, observers get 8192, 16384 and 24576.
	                if (updateProgress) {
	                	publishProgress(new Integer[]{new Integer(total)});
	                }
	            }
	            
	            output.close();
	            input.close();
	            
        	} catch (Exception e) {
        		
	    	   Logger.e("Exception: ", e);
	    	   return false;
	    	} 

        	return true;
    	}
    	
    	@Override
    	public void onPostExecute(Object result) {
    	    
    		Boolean success = (Boolean) result;
    		
    		// Removing first means an observer that calls isFinished() during the notification
    		// already sees this task gone.
    		tasks.remove(url);
    		
    		if (success.booleanValue() == true) {
        		markCompleted(DownloadManager2.this);
        		notifyObservers(url);
    		} else {
        		markFailed(DownloadManager2.this);
        		notifyObservers(new Exception("Download failed"));
    		}
    		
    	}
    	
    	@Override
    	public void onCancelled() {
    	    
    		tasks.remove(url);
    		
    		markCancelled(DownloadManager2.this);
    		notifyObservers(new Exception("Download cancelled"));
    		
    	}
    	
    	@Override
    	public void onPreExecute() { }
    	
    	@Override
    	public void onProgressUpdate(Object[] values) {
    	    markProgress(DownloadManager2.this);
    		notifyObservers(((Integer[]) values)[0]);
    	}
	
    }
    
}
