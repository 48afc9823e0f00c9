/*
 * Decides on each launch whether the game's license still holds, asking a web server when a check
 * is due and keeping a small launch history in persistent storage. validateLicense loads the
 * history, decides whether to contact the server, maps the server's answer onto grace runs and
 * counters, then saves the history before returning an MRC_LICENSE code. The history lives in
 * static fields shared by all instances. paint draws the current status text in the centre of the
 * screen.
 */
package com.nordanix.android.thawk11;

import glu.me2android.io.Connector;
import glu.me2android.io.HttpConnection;
import glu.me2android.lcdui.Graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class GluMRC {
   
	public static boolean lastMrcCheckFailed = false;
	public static int numLaunches = 0;
	public static int numGraceLaunches = 0;
	public static boolean firstLaunch = false;
	public static int graceRuns = 1;
		
   public final int BACKGROUNDCOLOR = 0x000000;
   public final int FOREGROUNDCOLOR = 0xffffff;
	
   public static final int MRC_LICENSE_EXPIRED = 1;
   public static final int MRC_LICENSE_VALID = 0;
   public static final int MRC_LICENSE_ACCESS_WITH_ERROR = 2;
   public static final int MRC_LICENSE_NETWORK_ERROR = -1;
   
	String message;
	
	public String serverURL;
	public int m_gameID;
	public byte m_carrierID;
	public String x_sor_subno;
	public String version;
   
	int width;
	int height;
	
   public GluMRC(String url, int gameID, byte carrierID, String userID, String vers) {
   	serverURL = url;
		m_gameID = gameID;
		m_carrierID = carrierID;
		x_sor_subno = userID;
		version = vers;
		message = "";
		// The constructor body runs after the field initialisers, so numLaunchesPerCheck ends up
		// 1, not 10. A valid check resets numLaunches to 1, and 1 >= 1 means every later launch
		// contacts the server.
		numLaunchesPerCheck = 1;
		graceRuns = 1;
   }
   
   int numLaunchesPerCheck = 10;
   
   int response = 0;
   
   public int validateLicense() {
		if (version.equals("128"))
			displayMessage("Validating Demo...");
		else
			displayMessage("Validating License...");
		
		loadMRCHistory();

		boolean validate = false;
		response = 0;

		// A missing saved history, a failed last check or enough launches since the last check
		// each force a server round trip. Otherwise the launch is only counted.
		if (lastMrcCheckFailed ||
				firstLaunch ||
				numLaunches >= numLaunchesPerCheck) {
			validate = true;
		}

		if (validate) {
			   response = validateLicenseWithServer();
			   switch (response) {
			   case MRC_LICENSE_NETWORK_ERROR:
				   // Network error
				   lastMrcCheckFailed = true;
					
					// With graceRuns at 1, the first network failure becomes grace launch 1 and is
					// reported as valid. The second raises the count to 2, which is above the
					// limit, so the error is returned.
					if (!Control.namedBooleans[2]) {
						numGraceLaunches++;
						if (numGraceLaunches <= graceRuns) {
							response = MRC_LICENSE_VALID;	
						}
						lastMrcCheckFailed = true;
					}
					break;
			   case MRC_LICENSE_VALID:
				   // OK
					lastMrcCheckFailed = false;
					numLaunches = 1;
					break;
			   case MRC_LICENSE_EXPIRED:
				   // EXPIRED
					numLaunches = numLaunchesPerCheck+1;
					break;
			   default:
				   // Access with error
					if (!Control.namedBooleans[2]) {
						lastMrcCheckFailed = false;
						numLaunches = 1;
						break;
					}
					response = MRC_LICENSE_NETWORK_ERROR;
					lastMrcCheckFailed = true;
					break;
			   }
		} else {
			numLaunches++;
		}

		saveMRCHistory();
		
		return response;
	}
   
   public int validateLicenseWithServer() {
		HttpConnection hc = null;
		InputStream is = null;
      byte[] buf1 = new byte[6];

		String purchaseActivation = "";
		if (Control.namedBooleans[2] && Control.namedBooleans[1]) {
			purchaseActivation = "type=demo&";
		}
		String workaround = "";
		
		int tryCount = 0;
		
		// Each pass is one attempt. After three failed attempts, non-200 replies and exceptions
		// end as a network error, while unusable replies end as access-with-error.
		while (true) {
			try {
				// call the server
				hc = Connector.open(serverURL + purchaseActivation + "uid=" + x_sor_subno + "&cid=" + m_carrierID + "&gid=" + m_gameID + "&ver=" + version + workaround);
				hc.setRequestMethod("GET");
	  	    	hc.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
	  	    	hc.setRequestProperty("Content-Type", "application/octet-stream");
	  	    	hc.setRequestProperty("Connection", "close");
	            int responseCode = hc.getResponseCode();
		        
		        if (responseCode != 200) {
		        	tryCount++;
		        	if (tryCount > 2) {
		        		return MRC_LICENSE_NETWORK_ERROR;
		        	}
		        } else {
			    	is = hc.openInputStream();
	   		   	// Only the first byte chooses the result. For '3', the four bytes from index 2 are
	   		   	// parsed as an integer, and a non-numeric value there throws and counts as a
	   		   	// failed attempt through the catch.
	   		   	is.read(buf1);
				   switch (buf1[0]) {
				   case '0':
					   // OK
					   return MRC_LICENSE_VALID;
				   case '1':
					   // EXPIRED
					   return MRC_LICENSE_EXPIRED;
				   case '2':
					   // Access with error
					   return MRC_LICENSE_ACCESS_WITH_ERROR;
				   case '3':
					   int encryptionError = Integer.parseInt(new String(buf1, 2, buf1.length-2));
					   switch (encryptionError) {
					   case 6001:
					   case 6002:
						   // Errors that a retry cannot resolve
						   return MRC_LICENSE_ACCESS_WITH_ERROR;
					   default:
					   }
					   break;
				   default:
					   break;
				   }
				   // Unrecognised reply: retry with the fallback version
				   tryCount++;
				   if (tryCount > 2) {
					   return MRC_LICENSE_ACCESS_WITH_ERROR;
				   } else {
					   // Later attempts send this version in the query, and it stays in the field
					   // after the method returns.
					   version = "2.0";
				   }
				}
			} catch (Exception e) {				
				tryCount++;
			   	if (tryCount > 2) {
			   		return MRC_LICENSE_NETWORK_ERROR;
			   	}
			} finally {
				try {
		            if (hc != null) {
		              hc.close();
		            }
		            if (is != null) {
		              is.close();
		            }
				} catch (Exception e) {
					return MRC_LICENSE_ACCESS_WITH_ERROR;
				}
	        }
		}
   }
   
   
   public void displayMessage(String message) {
   	this.message = message;
   }
   
   public void showNotify() {
   }

	public void paint(Graphics g) {
		
		g.setColor(BACKGROUNDCOLOR);
		g.fillRect(0, 0, width, height);
		
		g.setColor(FOREGROUNDCOLOR);
		// Drawn at the screen centre; width and height stay 0 until sizeChanged has been called.
		g.drawString(message, width >> 1, height >> 1, 65);
	}
	
	protected void sizeChanged(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public static void loadMRCHistory() {
	    try {
	    	firstLaunch = false;
			// Record 1 of store 4 holds three ints in the order saveMRCHistory writes them. A read
			// failure is silently ignored and leaves any fields already read in place.
			if (GluRMS.hasSavedData(4)) {
				ByteArrayInputStream in = new ByteArrayInputStream(GluRMS.getData(4, 1));
				DataInputStream inData = new DataInputStream(in);
				lastMrcCheckFailed = inData.readInt() != 0;
		        numLaunches = inData.readInt();
		        numGraceLaunches = inData.readInt();
				inData.close();
	    		in.close();
			} else {
				lastMrcCheckFailed = false;
				numLaunches = 0;
				firstLaunch = true;
				numGraceLaunches = 0;
			}
	    } catch (Exception e) {
	    }
	}
	
	public static void saveMRCHistory() {
	    try {
			// save the data to a stream
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			DataOutputStream outData = new DataOutputStream(o);
			// The boolean is stored as 1 or 0 so it matches the readInt in loadMRCHistory.
			outData.writeInt(lastMrcCheckFailed?1:0);
			outData.writeInt(numLaunches);
			outData.writeInt(numGraceLaunches);

			// put the stream into a byte array for saving
			byte[] saveArray = o.toByteArray();
			o.close();

	        // save the bytes
			GluRMS.putData(4, 1, saveArray);
	    } catch (Exception e) {
	    }
	}

}
