package org.zz.jni;

/**
 * JNI bindings implemented in the mxFaceApi library. Scalar outputs such as nFaceNum,
 * nHardwareIdLen and pSimilarity are one-element arrays that the native side writes at index 0.
 * Int status 0 means success, as MXFaceAPI checks. Face info arrays are flat int records of
 * MXFaceInfo.SIZE per face.
 */
public class dllFaceAPI
{
	static{
		// Loaded in the static initializer so the library is bound before any native call. If it
		// is missing, class initialization fails with UnsatisfiedLinkError, and later uses of the
		// class throw NoClassDefFoundError.
		System.loadLibrary("mxFaceApi");
	}	
	/**
	* @brief 获取动态库版本信息
	* @param szVersion : 返回的动态库版本字符串
	* @return void
	*/
	public native void dllAlgVersion(byte[] szVersion);

	/**
	* @brief 获取硬件密钥信息
	* @param szHardwareId : 返回的硬件密钥字符串，不开发者自行分配空间，内存不小于4096
	* @return MX_OK：正确，MX_E_NOMEMORY：内存不足
	*/
	public native int dllGetHardwareId(Object pContext, byte[] szHardwareId, int[] nHardwareIdLen);

	/**
	* @brief 初始化算法库
	* @param szModelPaths : 加载模型文件的路径
	* @param szLicense : 算法库的授权文件
	* @return MX_OK：正确，MX_E_FILE_NOEXIST：授权文件不成功
			  MX_E_INVALID_ARGUMENT：初始化参数错误，
			  MX_E_INVALID_MODULE_ID：传入的算法库标识错误
	*/
	public native int dllInitAlg(Object pContext, String szModelPaths, String szLicense);

	/**
	* @brief 释放算法库
	* @return MX_OK：正确，MX_E_INVALID_CALL：调用错误
	*/
	public native int dllFreeAlg();
	
	/**
	* @brief 获取特征向量大小
	* @return 返回特征向量大小
	*/
	public native int dllFeatureSize();

	/**
	* @brief 人脸去波纹，已包含在人脸检测中
	* @param pImage : 输入图像数据，24位BMP图像或者8位灰度图像
	* @param nWidth : 图像宽度
	* @param nHeight : 图像高度
	* @param nChannel : 图像通道
	* @param pOutImage : 输出去波纹的图像数据
	* @param nOutLen : 输出图像数据大小,内存大小
	* @param nOutWidth : 输出图像宽度
	* @param nOutHeight : 输出图像高度
	* @return MX_OK：正确，MX_E_NOMEMORY：内存不足，MX_E_INVALID_ARGUMENT：参数错误
	*/
	public native int dllFaceDewave(byte[] pImage, int nWidth, int nHeight, int nChannel, byte[] pOutImage, int[] nOutLen, int[] nOutWidth, int[] nOutHeight);
	
	/**
	* @brief 人脸检测
	* @param [in]  pImage : 输入图像数据，24位BMP图像或者8位灰度图像
	* @param [in]  nWidth : 图像宽度
	* @param [in]  nHeight : 图像高度
	* @param [in]  nChannel : 图像通道
	* @param [out] pFaceInfo : 返回的人脸信息
	* @param [out] nFaceNum : 返回的人脸个数
	* @return MX_OK：正确，MX_E_NOMEMORY：内存不足，MX_E_INVALID_ARGUMENT：参数错误，MX_E_NO_FACE_DETECTED：未检测到人脸，MX_E_INVALID_CALL：调用错误
	*/
	public native int dllDetectFace(byte[] pImage, int nWidth, int nHeight, int nChannel, int[] pFaceInfo, int[] nFaceNum);
	
	/**
	* @brief 人脸关键点检测
	* @param [in]  pImage : 输入图像数据，24位BMP图像或者8位灰度图像
	* @param [in]  nWidth : 图像宽度
	* @param [in]  nHeight : 图像高度
	* @param [in]  nChannel : 图像通道
	* @param [in]  nFaceNum : 人脸个数
	* @param [out] pFaceInfo : 返回的人脸关键点信息
	* @param [out] pReserve : 输出去波纹的图像数据
	* @return MX_OK：正确，MX_E_NOMEMORY：内存不足，MX_E_INVALID_ARGUMENT：参数错误，MX_E_NO_FACE_DETECTED：未检测到人脸，MX_E_INVALID_CALL：调用错误
	*/
	public native int dllDetectLandmark(byte[] pImage, int nWidth, int nHeight, int nChannel, int nFaceNum, int[] pFaceInfo, byte[] pReserve);

	/**
	* @brief 人脸特征值提取
	* @param [in]  pImage : 输入图像数据，24位BMP图像或者8位灰度图像
	* @param [in]  nWidth : 图像宽度
	* @param [in]  nHeight : 图像高度
	* @param [in]  nChannel : 图像通道
	* @param [in]  pFaceInfo : 人脸关键点信息
	* @param [out] retFeaBuffer：人脸特征值
	* @param [out] pReserve：保留参数
	* @return MX_OK：正确，MX_E_NOMEMORY：内存不足，MX_E_INVALID_ARGUMENT：参数错误，MX_E_INVALID_CALL：调用错误
	*/
	public native int dllFeatureExtract(byte[] pImage, int nWidth, int nHeight, int nChannel, int[] pFaceInfo, byte[] pReserve, byte[] retFeaBuffer);

	/**
	* @brief 人脸比对
	* @param [in]  featureBufferA : 人脸特征值
	* @param [in]  featureBufferB : 人脸特征值
	* @param [out] pSimilarity : 相似度
	* @return MX_OK：正确，MX_E_NOMEMORY：内存不足，MX_E_INVALID_ARGUMENT：参数错误，MX_E_INVALID_CALL：调用错误
	*/
	public native int dllFeatureMatch(byte[] featureBufferA, byte[] featureBufferB, float[] pSimilarity);
}
