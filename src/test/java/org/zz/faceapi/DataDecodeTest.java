/*
 * Checks the NV21 decoder against hand-worked pixel values, and the mirror against a two-row RGB
 * buffer.
 */
package org.zz.faceapi;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class DataDecodeTest {

	@Test
	public void decodesNV21ToRGB() {
		//4x2帧：左边2x2为灰色(Y=128,U=V=128)，右边2x2为红色(Y=81,V=240,U=90)
		byte[] pYUV = {(byte) 128, (byte) 128, 81, 81, (byte) 128, (byte) 128, 81, 81, (byte) 128, (byte) 128, (byte) 240, 90};
		byte[] pRGB = new byte[4 * 2 * 3];
		DataDecode.decodeYUV420SP2RGB(pRGB, pYUV, 4, 2);
		// Grey gives (128-16)*1192 >> 10 = 130; for red, the green and blue sums come out negative
		// and clamp to 0.
		byte[] pGrey = {(byte) 130, (byte) 130, (byte) 130}, pRed = {(byte) 254, 0, 0};
		for (int p = 0; p < 8; p++) {
			assertArrayEquals(p % 4 < 2 ? pGrey : pRed, Arrays.copyOfRange(pRGB, p * 3, p * 3 + 3));
		}
	}

	@Test
	public void mirrorsEachRowLeftRight() {
		byte[] pRGB = {1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19};
		DataDecode.ImrotateLevel_rgb(pRGB, 3, 2);
		// With the odd width 3, the middle pixel stays in place while the outer pixels of each row
		// swap.
		assertArrayEquals(new byte[] {7, 8, 9, 4, 5, 6, 1, 2, 3, 17, 18, 19, 14, 15, 16, 11, 12, 13}, pRGB);
	}
}
