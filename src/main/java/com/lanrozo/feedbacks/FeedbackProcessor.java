/*
 * Takes raw bytes from a connection, hands them to registered raw-data listeners, then turns them
 * into a hex string and matches each configured device feedback against it. processFeedback loads
 * the device and feedback models from the data manager on each call. It walks every path given at
 * construction, every device on that path and every feedback for that device. It cuts the hex text
 * into blocks of that feedback's length and passes group 1 of each regex match to every feedback
 * code, either whole or split into tokens. FeedbackRunnable lets this work run on another thread.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.devices.Device;
import com.lanrozo.data.devices.Devices;
import com.lanrozo.data.devices.Path;
import com.lanrozo.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class FeedbackProcessor {

	/**
	 * Wraps one processFeedback call so that a received byte array can be queued on an executor;
	 * it keeps a reference to the array and does not copy it.
	 */
	public static class FeedbackRunnable implements Runnable {
		FeedbackProcessor processor;
		byte[] bytes;
		public FeedbackRunnable(FeedbackProcessor p, byte[] b) {
			processor = p;
			bytes = b;
		}
		public void run() {
			processor.processFeedback(bytes);
		}
	}

	List<FeedbackDataProcessor> feedbackDataProcessors = new ArrayList<FeedbackDataProcessor>();
	protected Path[] paths;

	public FeedbackProcessor(Path[] paths) {
		this.paths = paths;
	}

	public void addFeedbackDataProcessor(FeedbackDataProcessor dataProcessor) {
		this.feedbackDataProcessors.add(dataProcessor);
	}

	public void removeFeedbackDataProcessor(FeedbackDataProcessor dataProcessor) {
		this.feedbackDataProcessors.remove(dataProcessor);
	}

	public Path[] getPaths() {
		return this.paths;
	}

	public void processFeedback(byte[] bytes) {

		Devices devices = (Devices)GlobalApplication.dataManager.getDataObjectModelById(null, Devices.class, "devices.xml");
		Feedbacks feedbacks = (Feedbacks) GlobalApplication.dataManager.getDataObjectModelById(null, Feedbacks.class, "feedbacks.xml");
		// If either model is missing, nothing is matched and no listener is called, because this
		// return comes before the listener loop.
		if (devices == null || feedbacks == null) {
			return;
		}

		// The boolean each listener returns is ignored, so every listener sees the bytes.
		for (FeedbackDataProcessor processor : feedbackDataProcessors) {
			processor.onReceiveData(bytes);
		}


		String hexStringFeedback = Utility.byteArrayToHexString(bytes);

		for (Path path : paths) {


			for (Device d : devices.getDevices(path)) {


				for (DeviceFeedback f : feedbacks.getDeviceFeedback(d)) {

					long feedbackId = f.getId();
					// The block code assumes three hex-string characters per byte. With a length
					// of 4, each block is 12 characters, so a 30-character string gives blocks of
					// 12, 12 and 6 characters.
					String[] feedbackBlocks = this.splitStringByLength(hexStringFeedback, f.getLength());


					for (String envelopeStr : feedbackBlocks){

						// find() reports every match within a block, and group 1 carries the
						// payload, so each feedback pattern needs at least one capturing group.
						Matcher matcher = f.getPattern().matcher(envelopeStr);
								while (matcher.find()) {
									for (DeviceFeedbackBase base : f.getDeviceFeedbacks()) {
										for (DeviceFeedbackCode code : base.getDeviceFeedbackCodes() ) {
											// A failure in one code is logged and skipped, so the
											// remaining codes and matches are still processed.
											try {
												if (f.tokenized) {
													code.processTokenizedFeedback(feedbackId, splitStringToToken(matcher.group(1), f.getEncodedDelimiter()));
												} else {
													code.processFeedback(feedbackId, matcher.group(1));
												}
											} catch (Exception e) {
												Log.w("IRULE_FEEDBACK", "Exception thrown while matching feedback", e);
											}
										}
									}
								}
							}
					}
			}
		}
	}

	private String[] splitStringToToken(String stringToSplit, String delimiter){
		String[] tokens;
		// With no delimiter, the string is cut into 3-character tokens and any shorter remainder
		// is dropped; for example, 8 characters give 2 tokens.
		if (delimiter == null || delimiter.length() <= 0) {

			tokens = new String[stringToSplit.length()/3];
			for (int i =0; i < tokens.length; i++) {
				tokens[i] = stringToSplit.substring(i*3, (i+1)*3);
			}
		} else {
			// split treats the delimiter as a regular expression and drops trailing empty tokens.
			tokens = stringToSplit.split(delimiter);
		}
		return tokens;
	}

	private String[] splitStringByLength(String stringToSplit, int length) {

		String [] blocks = new String[1];

		blocks[0] = stringToSplit;

		// A length of zero or less, or a block at least as long as the whole string, returns the
		// input unchanged as a single block.
		if (length <= 0 || length * 3 >= stringToSplit.length()) {
			return blocks;
		}

		// The block count is rounded up: 30 characters with 12 per block leave a remainder of 6,
		// so 3 blocks are made.
		if ((stringToSplit.length() % (length * 3)) == 0) {
			blocks = new String[stringToSplit.length() / (length * 3)];
		}
		else {
			blocks = new String[(stringToSplit.length() / (length * 3)) + 1];
		}

		for (int i =0; i < blocks.length; i++) {

			// The end index is clipped to the string length, so only the last block can be
			// shorter.
			blocks[i] = stringToSplit.substring(i*length*3, ((i+1)*(length * 3)) <= stringToSplit.length() ? (i+1)*(length*3) : stringToSplit.length());
		}


		return blocks;
	}




	public static interface FeedbackDataProcessor {
		public boolean onReceiveData(byte[] bytes);
	}

}
