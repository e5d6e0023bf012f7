/*
 * Holds one user-agent event as public fields and formats it as text. Two static immutable maps
 * turn the event code and the call-status code into their constant names for toString. The
 * constants are compile-time int literals, so the static blocks above their declarations can
 * already read them.
 */
package com.evvonia.baresip;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class Event {

	/**
	 * Only the codes put below have names, so other codes, such as UA_EVENT_MWI_NOTIFY, format as
	 * null in toString.
	 */
	private static Map sUaEventNames;

	static {
		ImmutableMap.Builder<Integer, String> builder = ImmutableMap.builder();
		builder.put(Event.UA_EVENT_REGISTERING, "UA_EVENT_REGISTERING");
		builder.put(Event.UA_EVENT_REGISTER_OK, "UA_EVENT_REGISTER_OK");
		builder.put(Event.UA_EVENT_REGISTER_FAIL, "UA_EVENT_REGISTER_FAIL");
		builder.put(Event.UA_EVENT_UNREGISTERING, "UA_EVENT_UNREGISTERING");
		builder.put(Event.UA_EVENT_SHUTDOWN, "UA_EVENT_SHUTDOWN");
		builder.put(Event.UA_EVENT_EXIT, "UA_EVENT_EXIT");
		builder.put(Event.UA_EVENT_CALL_INCOMING, "UA_EVENT_CALL_INCOMING");
		builder.put(Event.UA_EVENT_CALL_RINGING, "UA_EVENT_CALL_RINGING");
		builder.put(Event.UA_EVENT_CALL_PROGRESS, "UA_EVENT_CALL_PROGRESS");
		builder.put(Event.UA_EVENT_CALL_ESTABLISHED, "UA_EVENT_CALL_ESTABLISHED");
		builder.put(Event.UA_EVENT_CALL_CLOSED, "UA_EVENT_CALL_CLOSED");
		builder.put(Event.UA_EVENT_CALL_TRANSFER_FAILED, "UA_EVENT_CALL_TRANSFER_FAILED");
		builder.put(Event.UA_EVENT_CALL_DTMF_START, "UA_EVENT_CALL_DTMF_START");
		builder.put(Event.UA_EVENT_CALL_DTMF_END, "UA_EVENT_CALL_DTMF_END");
		builder.put(Event.UA_EVENT_CALL_RTCP, "UA_EVENT_CALL_RTCP");

		sUaEventNames = builder.build();
	}

	/**
	 * Holds the names of call-state codes 0 to 6, which are looked up with the status field; a
	 * status outside that range prints as null.
	 */
	private static Map sCallEventNames;

	static {
		ImmutableMap.Builder<Integer, String> builder = ImmutableMap.builder();
		builder.put(Event.STATE_IDLE, "STATE_IDLE");
		builder.put(Event.STATE_INCOMING, "STATE_INCOMING");
		builder.put(Event.STATE_OUTGOING, "STATE_OUTGOING");
		builder.put(Event.STATE_RINGING, "STATE_RINGING");
		builder.put(Event.STATE_EARLY, "STATE_EARLY");
		builder.put(Event.STATE_ESTABLISHED, "STATE_ESTABLISHED");
		builder.put(Event.STATE_TERMINATED, "STATE_TERMINATED");

		sCallEventNames = builder.build();
	}


	/**
	 * Event codes run from 0 to 21 with no gaps.
	 */
	static public final int UA_EVENT_REGISTERING = 0;

	static public final int UA_EVENT_REGISTER_OK = 1;

	static public final int UA_EVENT_REGISTER_FAIL = 2;

	static public final int UA_EVENT_UNREGISTERING = 3;

	static public final int UA_EVENT_MWI_NOTIFY = 4;

	static public final int UA_EVENT_SHUTDOWN = 5;

	static public final int UA_EVENT_EXIT = 6;

	static public final int UA_EVENT_CALL_INCOMING = 7;

	static public final int UA_EVENT_CALL_RINGING = 8;

	static public final int UA_EVENT_CALL_PROGRESS = 9;

	static public final int UA_EVENT_CALL_ESTABLISHED = 10;

	static public final int UA_EVENT_CALL_CLOSED = 11;

	static public final int UA_EVENT_CALL_TRANSFER = 12;

	static public final int UA_EVENT_CALL_TRANSFER_FAILED = 13;

	static public final int UA_EVENT_CALL_DTMF_START = 14;

	static public final int UA_EVENT_CALL_DTMF_END = 15;

	static public final int UA_EVENT_CALL_RTCP = 16;

	static public final int UA_EVENT_CALL_MENC = 17;

	static public final int UA_EVENT_VU_TX = 18;

	static public final int UA_EVENT_VU_RX = 19;

	static public final int UA_EVENT_AUDIO_ERROR = 20;

	static public final int UA_EVENT_CALL_INFO = 21;

	/**
	 * Call-state codes overlap the event codes in value, so the field they come from, event or
	 * status, decides which map names them.
	 */
	static public final int STATE_IDLE = 0;

	static public final int STATE_INCOMING = 1;

	static public final int STATE_OUTGOING = 2;

	static public final int STATE_RINGING = 3;

	static public final int STATE_EARLY = 4;

	static public final int STATE_ESTABLISHED = 5;

	static public final int STATE_TERMINATED = 6;

	int[] sad;

	public int event;

	public int status;

	public String aor;

	public String peer_url;

	public String local_url;

	public int start_time;

	public int stop_time;

	public int conn_time;

	public String peer_name;

	public int has_video;

	public String call_info;

	/**
	 * Each int is autoboxed to Integer to match the map keys, and a missing entry prints as null.
	 * conn_time appears as dur, and any nonzero has_video prints has_video.
	 */
	@Override
	public String toString() {
		return String.format("Event{event: %s, status:%s, local:%s, peer:%s, start:%d, stop:%d, dur:%d, %s, peer_name:%s}",
				sUaEventNames.get(event),
				sCallEventNames.get(status), local_url, peer_url, start_time, stop_time, conn_time,
				(has_video != 0) ? "has_video":"no_video",
				peer_name);
	}
}
