package org.zz.faceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MXFaceAPITest {
	private static final int W = 64, H = 48;
	private MXFaceAPI m_api = new MXFaceAPI();
	private Context m_context = RuntimeEnvironment.getApplication();

	//授权检查不绕过：测试从mxInitAlg成功之后的状态开始
	private void initialised() throws Exception {
		// Sets the private flag directly, so every test calling this depends on the field keeping
		// the name m_bInit.
		Field f = MXFaceAPI.class.getDeclaredField("m_bInit");
		f.setAccessible(true);
		f.setBoolean(m_api, true);
	}

	/**
	 * Each group of four ints is the x, y, side and grey level of a filled square that must lie
	 * inside W by H. With no arguments the image is all black.
	 */
	private static byte[] image(int... pSquares) {
		byte[] pImage = new byte[W * H * 3];
		for (int k = 0; k < pSquares.length; k += 4) {
			for (int y = pSquares[k + 1]; y < pSquares[k + 1] + pSquares[k + 2]; y++) {
				Arrays.fill(pImage, (y * W + pSquares[k]) * 3, (y * W + pSquares[k] + pSquares[k + 2]) * 3, (byte) pSquares[k + 3]);
			}
		}
		return pImage;
	}

	private static MXFaceInfo[] infos() {
		MXFaceInfo[] pInfo = new MXFaceInfo[MXFaceInfo.iMaxFaceNum];
		// Fills every slot so that each entry the detector may write into is a live object.
		for (int i = 0; i < pInfo.length; i++) pInfo[i] = new MXFaceInfo();
		return pInfo;
	}

	private byte[] feature(byte[] pImage) {
		int[] pNum = new int[1];
		MXFaceInfo[] pInfo = infos();
		assertEquals(0, m_api.mxDetectFace(pImage, W, H, pNum, pInfo));
		// Sized from the detected count, so the buffer holds one feature block per face in
		// detection order.
		byte[] pFeature = new byte[m_api.mxGetFeatureSize() * pNum[0]];
		assertEquals(0, m_api.mxFeatureExtract(pImage, W, H, pNum[0], pInfo, pFeature));
		return pFeature;
	}

	@Test
	public void algVersion() {
		assertFalse(m_api.mxAlgVersion().trim().isEmpty());
	}

	@Test
	public void hardwareId() {
		Settings.Secure.putString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a2f9c01e3b7d466");
		byte[] pId = new byte[96];
		int[] pLen = new int[1];
		assertEquals(0, m_api.mxGetHardwareId(m_context, pId, pLen));
		assertTrue(pLen[0] > 0);
		assertFalse(new String(pId, 0, pLen[0]).trim().isEmpty());
	}

	@Test
	public void licenceServerRefuses() {
		Settings.Secure.putString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a2f9c01e3b7d466");
		// The licence client refuses every request, and the test expects mxGetLicense to report
		// that as null rather than throw.
		assertNull(m_api.mxGetLicense(m_context, "127.0.0.1", 9999, 1000, "user", "password"));
	}

	@Test
	public void initAlgIsRefusedAndLeavesTheLibraryUninitialised() {
		// A refused init must leave the feature size at 0 and make detection, extraction and
		// matching return -10.
		assertNotEquals(0, m_api.mxInitAlg(m_context, "/sdcard/model", "licence"));
		assertEquals(0, m_api.mxGetFeatureSize());
		byte[] pImage = image(8, 8, 16, 255);
		assertEquals(-10, m_api.mxDetectFace(pImage, W, H, new int[1], infos()));
		assertEquals(-10, m_api.mxFeatureExtract(pImage, W, H, 1, infos(), new byte[1024]));
		assertEquals(-10, m_api.mxFeatureMatch(new byte[1], new byte[1], new float[1]));
	}

	@Test
	public void freeAlgEndsInitialisation() throws Exception {
		initialised();
		assertTrue(m_api.mxGetFeatureSize() > 0);
		assertEquals(0, m_api.mxFreeAlg());
		assertEquals(0, m_api.mxGetFeatureSize());
		assertEquals(-10, m_api.mxDetectFace(image(8, 8, 16, 255), W, H, new int[1], infos()));
	}

	@Test
	public void detectFaces() throws Exception {
		initialised();
		int[] pNum = new int[1];
		MXFaceInfo[] pInfo = infos();
		// A 255 square at (4,4) with side 16 and a 128 square at (30,20) with side 20. Each
		// differs from black by more than 48, so each is found as its own region.
		assertEquals(0, m_api.mxDetectFace(image(4, 4, 16, 255, 30, 20, 20, 128), W, H, pNum, pInfo));
		assertEquals(2, pNum[0]);
		int[][] pBox = {{4, 4, 16, 16}, {30, 20, 20, 20}};
		for (int i = 0; i < 2; i++) {
			MXFaceInfo f = pInfo[i];
			assertArrayEquals(pBox[i], new int[] {f.x, f.y, f.width, f.height});
			assertTrue(f.keypt_num > 0);
			for (int j = 0; j < f.keypt_num; j++) {
				// Landmarks sit at 6/20 to 14/20 of the box width, so for the first box x runs
				// from 4+4=8 to 4+11=15, inside 4..20.
				assertTrue(f.keypt_x[j] > f.x && f.keypt_x[j] < f.x + f.width);
				assertTrue(f.keypt_y[j] > f.y && f.keypt_y[j] < f.y + f.height);
			}
		}
		// Preloaded with 5 to check that a failed detection resets the count to 0.
		pNum[0] = 5;
		assertNotEquals(0, m_api.mxDetectFace(image(), W, H, pNum, pInfo));
		assertEquals(0, pNum[0]);
	}

	@Test
	public void detectAndExtractInNV21FrameMirrored() throws Exception {
		initialised();
		byte[] pYUV = new byte[W * H * 3 / 2];
		// Y 16 with neutral chroma decodes to black and Y 235 to near-white; the bright square
		// spans x 4..19 and rows 8..23.
		Arrays.fill(pYUV, 0, W * H, (byte) 16);
		Arrays.fill(pYUV, W * H, pYUV.length, (byte) 128);
		for (int y = 8; y < 24; y++) Arrays.fill(pYUV, y * W + 4, y * W + 20, (byte) 235);
		int[] pNum = new int[1];
		MXFaceInfo[] pInfo = infos();
		assertEquals(0, m_api.mxDetectFaceYUV(pYUV, W, H, pNum, pInfo));
		assertEquals(1, pNum[0]);
		// Mirroring moves the box at x=4 with width 16 to 64-4-16 = 44, which is W-20.
		assertArrayEquals(new int[] {W - 20, 8, 16, 16}, new int[] {pInfo[0].x, pInfo[0].y, pInfo[0].width, pInfo[0].height});
		byte[] pFeature = new byte[m_api.mxGetFeatureSize()];
		assertEquals(0, m_api.mxFeatureExtractYUV(pYUV, W, H, 1, pInfo, pFeature));
		assertNotEquals(0, pFeature[0]);	//人脸框落在镜像后的人脸上，而非背景
	}

	@Test
	public void extractFeaturesOfEachFaceInTurn() throws Exception {
		initialised();
		byte[] pFeature = feature(image(4, 4, 16, 255, 30, 20, 20, 128));
		int nSize = m_api.mxGetFeatureSize();
		assertEquals(2 * nSize, pFeature.length);
		// Features depend only on the box contents, so the same 20x20 grey-128 square placed
		// elsewhere must reproduce the second block.
		assertArrayEquals(feature(image(40, 2, 20, 128)), Arrays.copyOfRange(pFeature, nSize, 2 * nSize));
		assertFalse(Arrays.equals(Arrays.copyOf(pFeature, nSize), Arrays.copyOfRange(pFeature, nSize, 2 * nSize)));
		// A blank MXFaceInfo has a zero-sized box, which the engine rejects; the wrapper is
		// expected to report this as -11.
		assertEquals(-11, m_api.mxFeatureExtract(image(), W, H, 1, infos(), new byte[nSize]));
	}

	@Test
	public void matchScoresTheSameFaceAboveAnother() throws Exception {
		initialised();
		byte[] pFaceA = feature(image(4, 4, 16, 255)), pFaceB = feature(image(4, 4, 16, 128));
		float[] pSame = new float[1], pOther = new float[1];
		// The same 255 square moved to (40,20) samples identical cells, giving similarity 1. The
		// 128 square differs by 127 per cell, giving 1 - 127/255 ≈ 0.502.
		assertEquals(0, m_api.mxFeatureMatch(pFaceA, feature(image(40, 20, 16, 255)), pSame));
		assertEquals(0, m_api.mxFeatureMatch(pFaceA, pFaceB, pOther));
		assertEquals(1f, pSame[0], 1e-6);
		assertTrue(pOther[0] < pSame[0]);
	}
}
