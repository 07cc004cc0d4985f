package org.zz.faceapi;

/**
 * One detected face. SIZE is the int stride of a face in the flat native buffer. keypt_num must
 * not exceed MAX_KEY_POINT_NUM.
 */
public class MXFaceInfo {
	public int x, y;
	public int width, height;
	public int keypt_num;  /**< 关键点个数*/
	public int[] keypt_x =new int[MXFaceInfo.MAX_KEY_POINT_NUM];///< 关键点x坐标列表
	public int[] keypt_y =new int[MXFaceInfo.MAX_KEY_POINT_NUM];///< 关键点y坐标列表

	public int yaw, pitch, roll;///< 检测得到的yaw,pitch,roll角
	public int quality; ///< 所检测的人脸质量评分
	public int gender; ///< 性别（0:female; 1:male）
	public int age;   ///< 年龄
	public int expression; ///< 表情（0:disgust; 1:calm; 2:happiness; 3:fear; 4:sadness; 5:surprise; 6:anger）

	public static final int MAX_KEY_POINT_NUM = 120;
	public static final int SIZE = 252;
	public static final int iMaxFaceNum=10;

	public MXFaceInfo() {}
}
