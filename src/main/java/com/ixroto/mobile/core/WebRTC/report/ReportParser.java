/*
 * Turns a batch of WebRTC stats reports into four text sections and logs each at TRACE level:
 * active connection, the "bweforvideo" bandwidth estimate, outgoing video and incoming video.
 * onComplete flattens each matching report's values into a name-to-value map with getReportMap. It
 * then prints either a fixed key list or every value into that section's StringBuilder. Nothing is
 * kept between calls, so each batch is logged on its own.
 */
package com.ixroto.mobile.core.WebRTC.report;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class ReportParser implements StatsObserver{

	private String TAG = "WebRTC.ReportParser";
	
	/**
	 * Keys printed for the active candidate pair, in this order. A key absent from the report
	 * prints as "null". The "goog" prefix is removed from the printed name, so "googLocalAddress"
	 * prints as "LocalAddress".
	 */
	private final String[] connectionStatKeys = new String[] {
			"bytesReceived",
			"bytesSent",
			"packetsSent",
			"googLocalAddress",
			"googLocalCandidateType",
			"googRemoteAddress",
			"googRemoteCandidateType",
			"packetsDiscardedOnSend"
		};
	
	private final String[] videoSendStatKeys = new String[] {
			"googCodecName",
			"bytesSent",
			"packetsLost",
			"packetsSent",
			"transportId",
			"googAvgEncodeMs",
			"googFrameHeightSent",
			"googFrameWidthSent",
			"googFrameRateSent"
	};
	
	
	private final String[] videoRecvStatKeys = new String[] {
			"bytesReceived",
			"packetsLost",
			"packetsReceived",
			"transportId",
			"googDecodeMs",
			"googFrameHeightReceived",
			"googFrameWidthReceived",
			"googFrameRateReceived",
			"googFrameRateDecoded",
			"googTrackId"
	};
	
	/**
	 * If two values share a name, the later one wins, since HashMap.put replaces the earlier
	 * entry.
	 */
	private Map<String, String> getReportMap(StatsReport report) {
		Map<String, String> reportMap = new HashMap<String, String>();
		for (StatsReport.Value value : report.values) {
			reportMap.put(value.name, value.value);
		}
		return reportMap;
	}
	
	/**
	 * The four builders are filled while scanning reports in array order. Within a section,
	 * entries appear in the order their reports arrive.
	 */
	@Override
	public void onComplete(StatsReport[] reports) {
		
		StringBuilder bweReport = new StringBuilder();
		StringBuilder connReport = new StringBuilder();
		StringBuilder videoSendReport = new StringBuilder();
		StringBuilder videoReceiveReport = new StringBuilder();
		for (StatsReport report : reports) {
			
			Map<String, String> reportValues;
			
			// A send-side ssrc report is printed only when its googTrackId contains "ARDAMSv0".
			// Send reports for any other track are skipped, as are those without a track id.
			if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
				reportValues = getReportMap(report);
				String googTrackId = reportValues.get("googTrackId");
				if (googTrackId != null){
		        	if (googTrackId.contains("ARDAMSv0")){
				        videoSendReport.append("------------------------------------").append("\n");
				        videoSendReport.append(report.id).append("\n");
				        
				        for(String key : videoSendStatKeys){
				        	String statName = key.replace("goog", "");
				        	String statValue = reportValues.get(key);
				        	videoSendReport.append(statName).append("=").append(statValue).append("\n");
				        }
				        
		        	}
		        }
			}
			else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
				reportValues = getReportMap(report);

				String googFrameWidthReceived = reportValues.get("googFrameWidthReceived");
		        // A receive-side ssrc report is printed only if it carries googFrameWidthReceived.
		        // This leaves out receive reports that have no frame width.
		        if (googFrameWidthReceived != null){
		        
				        videoReceiveReport.append("------------------------------------").append("\n");
				        videoReceiveReport.append(report.id).append("\n");
				        
				        for(String key : videoRecvStatKeys){
				        	String statName = key.replace("goog", "");
				        	String statValue = reportValues.get(key);
				        	videoReceiveReport.append(statName).append("=").append(statValue).append("\n");
				        }
				        
		        }
		        
			}
	        else if (report.id.equals("bweforvideo")) {
				reportValues = getReportMap(report);
				
				bweReport.append("------------------------------------").append("\n");
				bweReport.append(report.id).append("\n");
				
		        // Unlike the other sections, every value of this report is printed in its own
		        // order rather than from a key list. Both "goog" and "Available" are stripped from
		        // names, so "googAvailableSendBandwidth" prints as "SendBandwidth".
		        for (StatsReport.Value value : report.values) {
		        	String name = value.name.replace("goog", "").replace("Available", "");
		        	String newValue = value.value;
		        	bweReport.append(name).append("=").append(newValue).append("\n");
		        }
		        
		        
		        
		    } else if (report.type.equals("googCandidatePair")) {
		    	
				reportValues = getReportMap(report);
		    	
		        String activeConnection = reportValues.get("googActiveConnection");
	        	// Only a pair whose googActiveConnection is exactly "true" is printed. The null
	        	// check prevents calling equals on a missing value.
	        	if (activeConnection != null && activeConnection.equals("true")){
			        
	        		connReport.append("------------------------------------").append("\n");
	        		connReport.append(report.id).append("\n");
			        
	        		for(String key : connectionStatKeys){
			        	String statName = key.replace("goog", "");
			        	String statValue = reportValues.get(key);
			        	connReport.append(statName).append("=").append(statValue).append("\n");
			        }
	        	}
			        
	        }
	      }

	      // The closing separator is appended even to empty sections. A section with no matching
	      // reports therefore logs just its heading followed by one separator line.
	      connReport.append("------------------------------------").append("\n");
          bweReport.append("------------------------------------").append("\n");
          videoSendReport.append("------------------------------------").append("\n");
          videoReceiveReport.append("------------------------------------").append("\n");
			        
			        
	        LogManager.log(Constants.LogLevel.TRACE, TAG, "Connection Statistics:\n" + connReport.toString());

	        LogManager.log(Constants.LogLevel.TRACE, TAG, "BWE Video Statistics:\n" + bweReport.toString());
	        
	        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video Send Statistics:\n" + videoSendReport.toString());

	        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video Receive Statistics:\n" + videoReceiveReport.toString());
	        
		
	}

}
