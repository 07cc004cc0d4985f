/*
 * Converts NV21 frames to packed 3-byte RGB and mirrors RGB rows in place; the static methods
 * share no state and write into the caller's arrays.
 */
package org.zz.faceapi;

public class DataDecode {

	/**
	* @brief NV21(YUV420SP)转RGB
	* @param rgb : 输出RGB图像数据，每像素3字节(R,G,B)，大小不小于width*height*3
	* @param yuv420sp : 输入NV21图像数据，Y平面后接VU交错平面
	* @param width : 图像宽度
	* @param height : 图像高度
	*/
	public static void decodeYUV420SP2RGB(byte[] rgb, byte[] yuv420sp, int width, int height) {
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			// Each chroma row of width bytes serves two image rows, so rows 0 and 1 both start
			// reading at frameSize.
			int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = Math.max((0xff & yuv420sp[yp]) - 16, 0);
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				// Coefficients are scaled by 1024; for Y=81, V=240, U=90, red is (77480 + 183008)
				// >> 10 = 254.
				rgb[yp*3]	= clamp(y1192 + 1634 * v);
				rgb[yp*3+1]	= clamp(y1192 - 833 * v - 400 * u);
				rgb[yp*3+2]	= clamp(y1192 + 2066 * u);
			}
		}
	}

	private static byte clamp(int nValue) {
		// Capping at 262143 keeps the shifted result at most 255, and negatives become 0.
		return (byte) (Math.min(Math.max(nValue, 0), 262143) >> 10);
	}

	/**
	* @brief RGB图像水平镜像(左右翻转)，原地修改
	* @param rgb : RGB图像数据，每像素3字节
	* @param width : 图像宽度
	* @param height : 图像高度
	*/
	public static void ImrotateLevel_rgb(byte[] rgb, int width, int height) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width / 2; i++) {
				int a = (j * width + i) * 3, b = (j * width + width - 1 - i) * 3;
				for (int k = 0; k < 3; k++) {
					byte t = rgb[a + k];
					rgb[a + k] = rgb[b + k];
					rgb[b + k] = t;
				}
			}
		}
	}
}
