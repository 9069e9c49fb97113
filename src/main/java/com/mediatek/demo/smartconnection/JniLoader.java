package com.mediatek.demo.smartconnection;

public class JniLoader {
	/**
	 * Загружает динамически библиотеку JNI в Android
	 *  @return true, если библиотека загружена успешно, иначе
	 *  возвращает false.
	 * */
	public static boolean loadLibrary() {
		try {
			System.loadLibrary("smart_connection_jni");
		} catch (Exception | UnsatisfiedLinkError e) {
			System.err.println("WARNING: Could not load library");
			return false;
		}
		return true;

	}

	/** @param ssid: Имя сети Wi-Fi 
	 *  @param password: Пароль  Wi-Fi
	 *  @param port: Порт */
	public native int InitSmartConnection(String ssid, String password,
			int ssidLen, int passwordLen, int port);

	/** @param interval: Интервал отправки
	 *   */
	public native int SetSendInterval(float interval, float satisfaction);

	/** @param ssid: Имя сети Wi-Fi
	 *  @param password: Пароль Wi-Fi
	 *  @param custom: Пользовательская информация
	 *   */
	public native int StartSmartConnection(String ssid, String password,
			String custom);

	/**
	 * Останавливает SmartConnection.
	 * */
	public native int StopSmartConnection();

}
