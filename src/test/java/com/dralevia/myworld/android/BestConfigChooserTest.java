/*
 * Checks BestConfigChooser, which the world screen gives its GLSurfaceView, against a fake EGL
 * that reports a fixed list of configs. Each test builds a device from rows of red, alpha, depth,
 * stencil and sample counts, asks with the world screen's request, and checks by identity which
 * config comes back. Pairs are given in both orders so a real preference can be told apart from
 * list order.
 */
package com.dralevia.myworld.android;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BestConfigChooserTest {

	/**
	 * A device's EGL that lists the given configs, each with red, alpha, depth, stencil and samples.
	 * A class, not a proxy: a proxy would load EGL10's constants, which need the device's library.
	 */
	static class DeviceEgl implements EGL10 {
		/**
		 * Index i of this array names the attribute stored at index i of each config row.
		 */
		static final int[] ATTRIBUTES = { EGL_RED_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_SAMPLES };
		/**
		 * Insertion order is kept, so at(i) is the i-th row given to the constructor.
		 */
		Map<EGLConfig, int[]> configs = new LinkedHashMap<EGLConfig, int[]>();
		boolean chooseFails;

		DeviceEgl(int[]... values) {
			for (int[] v : values) {
				// Each anonymous EGLConfig is a new object with identity equality, so equal rows
				// still make distinct keys.
				configs.put(new EGLConfig() {
				}, v);
			}
		}

		EGLConfig at(int index) {
			return configs.keySet().toArray(new EGLConfig[0])[index];
		}

		/**
		 * Ignores the requested attributes and lists every config: a null array gets only the
		 * count, and a given array is filled in order. chooseFails makes it report failure while
		 * still setting the count.
		 */
		public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configArray, int size, int[] count) {
			if (configArray != null) {
				configs.keySet().toArray(configArray);
			}
			count[0] = configs.size();
			return !chooseFails;
		}

		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
			// Attributes outside ATTRIBUTES read as 0.
			value[0] = 0;
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				if (ATTRIBUTES[i] == attribute) {
					value[0] = configs.get(config)[i];
				}
			}
			return true;
		}

		/**
		 * Only choosing configs and reading their attributes is supported; any other call throws,
		 * so a chooser that made one would fail the test.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw new UnsupportedOperationException(); }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { throw new UnsupportedOperationException(); }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw new UnsupportedOperationException(); }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw new UnsupportedOperationException(); }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw new UnsupportedOperationException(); }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { throw new UnsupportedOperationException(); }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { throw new UnsupportedOperationException(); }
		public EGLContext eglGetCurrentContext() { throw new UnsupportedOperationException(); }
		public EGLDisplay eglGetCurrentDisplay() { throw new UnsupportedOperationException(); }
		public EGLSurface eglGetCurrentSurface(int r) { throw new UnsupportedOperationException(); }
		public EGLDisplay eglGetDisplay(Object n) { throw new UnsupportedOperationException(); }
		public int eglGetError() { throw new UnsupportedOperationException(); }
		public boolean eglInitialize(EGLDisplay d, int[] v) { throw new UnsupportedOperationException(); }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { throw new UnsupportedOperationException(); }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw new UnsupportedOperationException(); }
		public String eglQueryString(EGLDisplay d, int n) { throw new UnsupportedOperationException(); }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw new UnsupportedOperationException(); }
		public boolean eglReleaseThread() { throw new UnsupportedOperationException(); }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
		public boolean eglTerminate(EGLDisplay d) { throw new UnsupportedOperationException(); }
		public boolean eglWaitGL() { throw new UnsupportedOperationException(); }
		public boolean eglWaitNative(int e, Object b) { throw new UnsupportedOperationException(); }
	}

	/** Chooses as the world screen asks: 8 bit red, no alpha, 16 bit depth, no stencil, 1 sample. */
	static EGLConfig choose(DeviceEgl egl) {
		// The display is null, since the fake EGL never reads it.
		return new BestConfigChooser(8, 0, 16, 0, 1).chooseConfig(egl, null);
	}

	@Test
	public void bestScoreWins() {
		// The first row is short of red and the second adds alpha; only the third matches the
		// request exactly, and it must win though it comes last.
		DeviceEgl egl = new DeviceEgl(new int[] { 5, 0, 16, 0, 0 }, new int[] { 8, 8, 16, 0, 0 }, new int[] { 8, 0, 16, 0, 0 });
		assertSame(egl.at(2), choose(egl));
	}

	@Test
	public void deeperDepthCountsLessThanExact() {
		// Exact 16-bit depth beats 24 bits when the deeper config comes first.
		DeviceEgl deeperFirst = new DeviceEgl(new int[] { 8, 0, 24, 0, 0 }, new int[] { 8, 0, 16, 0, 0 });
		assertSame(deeperFirst.at(1), choose(deeperFirst));
		// Between 8 and 24 bits of depth the deeper one wins, and its coming last shows this is
		// not list order.
		DeviceEgl shallowerFirst = new DeviceEgl(new int[] { 8, 0, 8, 0, 0 }, new int[] { 8, 0, 24, 0, 0 });
		assertSame(shallowerFirst.at(1), choose(shallowerFirst));
	}

	@Test
	public void requestForOneSampleMatchesZero() {
		// A request for one sample is met by the config with 0 samples, chosen over the one with 4
		// samples that comes first.
		DeviceEgl egl = new DeviceEgl(new int[] { 8, 0, 16, 0, 4 }, new int[] { 8, 0, 16, 0, 0 });
		assertSame(egl.at(1), choose(egl));
	}

	/**
	 * A failing eglChooseConfig must surface as IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void chooseConfigFailingThrows() {
		DeviceEgl egl = new DeviceEgl(new int[] { 8, 0, 16, 0, 0 });
		egl.chooseFails = true;
		choose(egl);
	}
}
