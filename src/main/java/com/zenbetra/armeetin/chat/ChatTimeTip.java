/*
 * Pairs a millisecond timestamp with its chat-style display text, formatted once in the
 * constructor.
 */
package com.zenbetra.armeetin.chat;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.util.CommonMethod;

import java.util.Date;

public class ChatTimeTip {
	private String timeTip;
	private long time;

	public ChatTimeTip(long time) {
		this.time = time;
		this.timeTip = CommonMethod.getFormatTimeStringInChat(new Date(this.time), MeetInApplication.getContext());
	}
	
	public String getTimeTip() {
		return timeTip;
	}

	public void setTimeTip(String timeTip) {
		this.timeTip = timeTip;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Changes only the raw time; the display text is not reformatted, so call setTimeTip as well
	 * to keep them in step.
	 */
	public void setTime(long time) {
		this.time = time;
	}

}
