/*
 * Wraps a native face-recognition library behind a stateful Java object. mxInitAlg must succeed
 * before detection, feature extraction or matching; until then those calls return -10, and
 * mxFreeAlg resets that state. Images go through detection, which fills MXFaceInfo boxes and
 * keypoints. Those records feed feature extraction, whose per-face vectors are compared with
 * mxFeatureMatch. The YUV variants convert camera frames to 3-channel RGB and then delegate to the
 * RGB methods. mxGetLicense reads the hardware ID and asks a remote license client for a license
 * string.
 */
package org.zz.faceapi;

import android.content.Context;
import android.util.Log;

import com.miaxis.AuthorClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.zz.jni.dllFaceAPI;

public class MXFaceAPI {
	/**
	 * Set only when native init returns 0; it gates every algorithm call and keeps mxFreeAlg from
	 * freeing twice.
	 */
	private boolean m_bInit = false;
	private dllFaceAPI m_dllFaceApi = new dllFaceAPI();


	public String mxAlgVersion() {
		// The whole 100-byte buffer becomes the string, so any unused trailing zero bytes stay in
		// the result as characters.
		byte[] version = new byte[100];
		m_dllFaceApi.dllAlgVersion(version);
		return new String(version);
	}

	public int mxGetHardwareId(Context context, byte[] szHardwardId, int[] iHardwardIdLen) {
		int nRet = m_dllFaceApi.dllGetHardwareId(context, szHardwardId, iHardwardIdLen);
		return nRet;
	}

	public String mxGetLicense(Context context, String strIP, int iPort, int iTimeout, String strUserID, String strPWD) {
		int nRet = 0;
		// The whole 96-byte buffer, not just the reported length, is later turned into the string
		// sent to the server.
		byte[] szHardwareId = new byte[96];
		int[] iHardwardIdLen = new int[1];
		nRet = m_dllFaceApi.dllGetHardwareId(context, szHardwareId, iHardwardIdLen);
		Log.e("MIAXIS", "GenerateHardwareId nRet=" + nRet);
		Log.e("MIAXIS", "GenerateHardwareId iHardwardIdLen=" + iHardwardIdLen[0]);
		if (nRet != 0) {
			return null;
		}

		// The request carries today's date as an eight-digit year, month and day string.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date(System.currentTimeMillis());
		String strDate = simpleDateFormat.format(date);
		AuthorClient client = new AuthorClient(strIP, iPort, iTimeout);
		try {
			String strResult = client.faceAuthor(strDate, strUserID, strPWD, new String(szHardwareId));
			Log.e("MIAXIS", "strResult=" + strResult);
			return strResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the client throws, so callers get null for both hardware-ID and network
		// failures.
		return null;
	}

	public int mxInitAlg(Context context, String szModelPath, String szLicense) {
		int nRet = 0;
		nRet = m_dllFaceApi.dllInitAlg(context, szModelPath, szLicense);
		if(nRet != 0) return nRet;

		m_bInit = true;
		return 0;
	}

	public int mxFreeAlg() {
		if (m_bInit) {
			m_dllFaceApi.dllFreeAlg();
			m_bInit = false;
		}
		return 0;
	}

	/**
	 * Returns 0 before a successful init, so callers cannot size feature buffers until then.
	 */
	public int mxGetFeatureSize() {
		int iFeaLen = 0;
		if (m_bInit) {
			iFeaLen = m_dllFaceApi.dllFeatureSize();
		}
		return iFeaLen;
	}

	public int mxDetectFace(byte[] pImage, int nWidth, int nHeight, int[] pFaceNum, MXFaceInfo[] pFaceInfo) {
		if(!m_bInit) return -10;
		int nRet = -1;
		// Native output holds MXFaceInfo.SIZE (252) ints per face, room for 100 records; landmark
		// detection fills the same array in place.
		int[] bInfo=new int[25200];
		Calendar time1 = Calendar.getInstance();
		nRet = m_dllFaceApi.dllDetectFace(pImage, nWidth, nHeight, 3, bInfo, pFaceNum);

		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		Log.e("TAG", "dllDetectFace time=" + bt_time);

		if(nRet!=0) {
			Log.e("TAG", "No face Detected!");
			// Callers can rely on a zero face count whenever a nonzero code comes back.
			pFaceNum[0]=0;
			return nRet;
		}

		Log.e("TAG", "FaceNum=" + pFaceNum[0]);

		byte[] pReserve =new byte[10240*10];

		time1 = Calendar.getInstance();//开始时间
		m_dllFaceApi.dllDetectLandmark(pImage, nWidth, nHeight, 3, pFaceNum[0], bInfo, pReserve);
		//nRet != 0 的情况不考虑
		time2 = Calendar.getInstance();//结束时间
		bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		Log.e("TAG", "dllDetectLandmark time=" + bt_time);

		// pFaceInfo must hold at least pFaceNum[0] non-null entries. Record i starts at i*252: box
		// at 0..3, count at 4, x at 5+j, y at 125+j. For face 1, keypoint 2, x is at 259 and y at
		// 379.
		for(int i=0;i< pFaceNum[0];i++)
		{
			pFaceInfo[i].x		= bInfo[i*MXFaceInfo.SIZE+0];
			pFaceInfo[i].y		= bInfo[i*MXFaceInfo.SIZE+1];
			pFaceInfo[i].width	= bInfo[i*MXFaceInfo.SIZE+2];
			pFaceInfo[i].height	= bInfo[i*MXFaceInfo.SIZE+3];
			pFaceInfo[i].keypt_num = bInfo[i*MXFaceInfo.SIZE+4];
			Log.e("TAG", "pFaceInfo[i].keypt_num=" + pFaceInfo[i].keypt_num);
			for(int j=0;j<pFaceInfo[i].keypt_num;j++)
			{
				pFaceInfo[i].keypt_x[ j] = bInfo[i*MXFaceInfo.SIZE + 5 + j];
				pFaceInfo[i].keypt_y[ j] = bInfo[i*MXFaceInfo.SIZE + 5 + j + MXFaceInfo.MAX_KEY_POINT_NUM];

			}
		}
		return 0;

	}

	public int mxDetectFaceYUV(byte[] pYUVImgBuf, int nImgWidth, int nImgHeight, int[] pFaceNum, MXFaceInfo[] pFaceInfo){
		byte[ ] pRGBImage=new byte[nImgWidth*nImgHeight*3];
		DataDecode.decodeYUV420SP2RGB(pRGBImage, pYUVImgBuf, nImgWidth, nImgHeight);

		DataDecode.ImrotateLevel_rgb(pRGBImage,nImgWidth, nImgHeight);//图片逆时针旋转90度

		return mxDetectFace(pRGBImage, nImgWidth, nImgHeight, pFaceNum, pFaceInfo);
	}

	/**
	 * With nFaceNum of 0 the loop never runs and the initial -1 is returned.
	 */
	public int mxFeatureExtract(byte[] pImage, int nWidth, int nHeight, int nFaceNum, MXFaceInfo[] pFaceInfo, byte[] pFeatureData) {
		if(!m_bInit) return -10;
		Log.e("TAG", "mxFeatureExtract");
		byte[] pReserve =new byte[10240*10];//耗费内存非常多。。。
		int nRet=-1;
		int iFeatureSize = m_dllFaceApi.dllFeatureSize();
		byte[] bFeatureBuf = new byte[iFeatureSize*nFaceNum];
		for(int i=0;i<nFaceNum;i++){
			int[] bInfo=new int[ MXFaceInfo.SIZE];
			bInfo[0] = pFaceInfo[i].x;
			bInfo[1] = pFaceInfo[i].y;
			bInfo[2] = pFaceInfo[i].width;
			bInfo[3] = pFaceInfo[i].height;
			bInfo[4] = pFaceInfo[i].keypt_num;
			Log.e("TAG", "pFaceInfo[i].keypt_num=" + pFaceInfo[i].keypt_num);
			for(int j=0;j<pFaceInfo[i].keypt_num;j++)
			{
				bInfo[5+ j] = pFaceInfo[i].keypt_x[ j];
				bInfo[5 +j+ MXFaceInfo.MAX_KEY_POINT_NUM] = pFaceInfo[i].keypt_y[ j];
				Log.e("TAG", "keypt_x=" + bInfo[5+ j]);
				Log.e("TAG", "keypt_y=" + bInfo[5+j+ MXFaceInfo.MAX_KEY_POINT_NUM]);
			}
			// Each face's vector lands at the front of bFeatureBuf and is copied to pFeatureData
			// at offset i*iFeatureSize. A failure returns -11 after earlier faces are already
			// written.
			nRet = m_dllFaceApi.dllFeatureExtract(pImage, nWidth, nHeight, 3, bInfo, pReserve, bFeatureBuf);
			if(nRet!=0) return -11;
			for(int j=0;j<iFeatureSize;j++){
				pFeatureData[i*iFeatureSize+j]=bFeatureBuf[j];
			}
		}
		return nRet;
	}

	public int mxFeatureExtractYUV(byte[] pYUVImgBuf, int nImgWidth, int nImgHeight, int nFaceNum,
								   MXFaceInfo[] pFaceInfo, byte[] pFeatureData){
		byte[ ] pRGBImage=new byte[nImgWidth*nImgHeight*3];
		DataDecode.decodeYUV420SP2RGB(pRGBImage, pYUVImgBuf, nImgWidth, nImgHeight); //传入应该是YUV格式
		DataDecode.ImrotateLevel_rgb(pRGBImage, nImgWidth, nImgHeight);//图片逆时针旋转90度
		return mxFeatureExtract(pRGBImage, nImgWidth, nImgHeight, nFaceNum, pFaceInfo, pFeatureData);
	}

	/**
	 * fScore receives the native similarity value; the return code is passed through unchanged.
	 */
	public int mxFeatureMatch(byte[] pFaceFeaA, byte[] pFaceFeaB, float[] fScore) {
		if(!m_bInit) return -10;
		return m_dllFaceApi.dllFeatureMatch(pFaceFeaA, pFaceFeaB, fScore);
	}

}
