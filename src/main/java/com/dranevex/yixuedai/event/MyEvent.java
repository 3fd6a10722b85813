/*
 * Generic event pairing an EventType tag with a payload of type T; both fields are public and
 * mutable.
 */
package com.dranevex.yixuedai.event;

public class MyEvent<T> {
	public static enum EventType{
		LOGIN, MAINACTIVITY, ApplyInfoActivity, TrainLoanActivity,
		PersonalInfoActivity, XuejiInfoActivity, ContactsInfoActivity, UploadInfoActivity,
	}
	
	public T data;
	
	public EventType type;
	
	public MyEvent(EventType type, T data) {
		this.type = type;
		this.data = data;
	}
}
