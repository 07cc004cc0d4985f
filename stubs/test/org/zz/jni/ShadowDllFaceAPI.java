package org.zz.jni;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.zz.faceapi.MXFaceInfo;

/**
 * Stand-in for the native face library libmxFaceApi, which can't be had here: a Robolectric shadow of
 * dllFaceAPI, registered in robolectric.properties. A plain face engine whose every answer is computed
 * from its input. Its licence check refuses every licence, as the licence server never issues one.
 */
@Implements(dllFaceAPI.class)
public class ShadowDllFaceAPI {
	private static final int MX_OK = 0;
	private static final int MX_E_NOMEMORY = -1;
	private static final int MX_E_INVALID_ARGUMENT = -2;
	private static final int MX_E_FILE_NOEXIST = -3;
	private static final int MX_E_NO_FACE_DETECTED = -4;
	private static final int DIFF = 48;		//与背景色的差别阈值
	private static final int MIN_PIXELS = 16;	//小于此像素数的区域为噪点
	private static final int GRID = 16;		//特征为人脸框缩放到GRID*GRID的灰度

	@Implementation
	protected static void __staticInitializer__() {
		//代替 System.loadLibrary("mxFaceApi")
	}

	@Implementation
	protected void dllAlgVersion(byte[] szVersion) {
		byte[] bVer = "mxFaceApi stand-in 1.0".getBytes();
		System.arraycopy(bVer, 0, szVersion, 0, Math.min(bVer.length, szVersion.length));
	}

	@Implementation
	protected int dllGetHardwareId(Object pContext, byte[] szHardwareId, int[] nHardwareIdLen) {
		String strId = Settings.Secure.getString(((Context) pContext).getContentResolver(), Settings.Secure.ANDROID_ID);
		if (strId == null) return MX_E_INVALID_ARGUMENT;
		byte[] bId = UUID.nameUUIDFromBytes(strId.getBytes()).toString().getBytes();
		if (bId.length > szHardwareId.length) return MX_E_NOMEMORY;
		System.arraycopy(bId, 0, szHardwareId, 0, bId.length);
		nHardwareIdLen[0] = bId.length;
		return MX_OK;
	}

	@Implementation
	protected int dllInitAlg(Object pContext, String szModelPaths, String szLicense) {
		return MX_E_FILE_NOEXIST;	//授权服务器从不颁发授权，任何授权都不通过
	}

	@Implementation
	protected int dllFreeAlg() {
		return MX_OK;
	}

	@Implementation
	protected int dllFeatureSize() {
		return GRID * GRID;
	}

	@Implementation
	protected int dllDetectFace(byte[] pImage, int nWidth, int nHeight, int nChannel, int[] pFaceInfo, int[] nFaceNum) {
		nFaceNum[0] = 0;
		if (pImage.length < nWidth * nHeight * nChannel) return MX_E_INVALID_ARGUMENT;
		boolean[] bSeen = new boolean[nWidth * nHeight];
		int[] pQueue = new int[nWidth * nHeight];
		for (int p = 0; p < nWidth * nHeight && nFaceNum[0] < MXFaceInfo.iMaxFaceNum; p++) {
			if (bSeen[p] || !standsOut(pImage, nChannel, p)) continue;
			//四连通区域生长
			int nHead = 0, nTail = 0, x0 = nWidth, y0 = nHeight, x1 = 0, y1 = 0;
			bSeen[p] = true;
			pQueue[nTail++] = p;
			while (nHead < nTail) {
				int q = pQueue[nHead++], x = q % nWidth, y = q / nWidth;
				x0 = Math.min(x0, x); y0 = Math.min(y0, y);
				x1 = Math.max(x1, x); y1 = Math.max(y1, y);
				int[] pNext = {x > 0 ? q - 1 : -1, x < nWidth - 1 ? q + 1 : -1, q - nWidth, q + nWidth};
				for (int n : pNext) {
					if (n >= 0 && n < nWidth * nHeight && !bSeen[n] && standsOut(pImage, nChannel, n)) {
						bSeen[n] = true;
						pQueue[nTail++] = n;
					}
				}
			}
			if (nTail < MIN_PIXELS) continue;
			int k = nFaceNum[0]++ * MXFaceInfo.SIZE;
			pFaceInfo[k] = x0;
			pFaceInfo[k + 1] = y0;
			pFaceInfo[k + 2] = x1 - x0 + 1;
			pFaceInfo[k + 3] = y1 - y0 + 1;
		}
		return nFaceNum[0] > 0 ? MX_OK : MX_E_NO_FACE_DETECTED;
	}

	//背景色为左上角像素的颜色
	private static boolean standsOut(byte[] pImage, int nChannel, int p) {
		for (int c = 0; c < nChannel; c++) {
			if (Math.abs((pImage[p * nChannel + c] & 0xff) - (pImage[c] & 0xff)) > DIFF) return true;
		}
		return false;
	}

	@Implementation
	protected int dllDetectLandmark(byte[] pImage, int nWidth, int nHeight, int nChannel, int nFaceNum, int[] pFaceInfo, byte[] pReserve) {
		//双眼、鼻尖、两嘴角，以人脸框的比例(1/20)定位
		int[][] pPoint = {{6, 8}, {14, 8}, {10, 12}, {7, 16}, {13, 16}};
		for (int i = 0; i < nFaceNum; i++) {
			int k = i * MXFaceInfo.SIZE;
			pFaceInfo[k + 4] = pPoint.length;
			for (int j = 0; j < pPoint.length; j++) {
				pFaceInfo[k + 5 + j] = pFaceInfo[k] + pFaceInfo[k + 2] * pPoint[j][0] / 20;
				pFaceInfo[k + 5 + MXFaceInfo.MAX_KEY_POINT_NUM + j] = pFaceInfo[k + 1] + pFaceInfo[k + 3] * pPoint[j][1] / 20;
			}
		}
		return MX_OK;
	}

	@Implementation
	protected int dllFeatureExtract(byte[] pImage, int nWidth, int nHeight, int nChannel, int[] pFaceInfo, byte[] pReserve, byte[] retFeaBuffer) {
		int x = pFaceInfo[0], y = pFaceInfo[1], w = pFaceInfo[2], h = pFaceInfo[3];
		if (w <= 0 || h <= 0 || x < 0 || y < 0 || x + w > nWidth || y + h > nHeight) return MX_E_INVALID_ARGUMENT;
		for (int j = 0; j < GRID; j++) {
			for (int i = 0; i < GRID; i++) {
				int p = ((y + j * h / GRID) * nWidth + x + i * w / GRID) * nChannel, nSum = 0;
				for (int c = 0; c < nChannel; c++) nSum += pImage[p + c] & 0xff;
				retFeaBuffer[j * GRID + i] = (byte) (nSum / nChannel);
			}
		}
		return MX_OK;
	}

	@Implementation
	protected int dllFeatureMatch(byte[] featureBufferA, byte[] featureBufferB, float[] pSimilarity) {
		int nDiff = 0;
		for (int i = 0; i < GRID * GRID; i++) nDiff += Math.abs((featureBufferA[i] & 0xff) - (featureBufferB[i] & 0xff));
		pSimilarity[0] = 1 - nDiff / (255f * GRID * GRID);
		return MX_OK;
	}
}
