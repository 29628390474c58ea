package com.welrito.buytime.storage.db.model;

public class VideoEntity {
	public String filePath;//视频文件路径
	public String title;//视频文件标题
	/**
	 * ID, duration and size stay 0 until filled. They are ints, so no value above 2147483647 fits.
	 */
	public int ID = 0;//视频文件id
	public int duration = 0;//视频时长
	public int size=0;//视频size
}
