/*
 * Chooses an EGL configuration for a GLSurfaceView by scoring every ES 2 capable config against
 * the sizes given to the constructor, then returning the highest scorer. chooseConfig queries the
 * display twice, first for the count and then for the configs, logs each config's attributes, and
 * then scores them. mValue is a one-element scratch array shared by chooseConfig and
 * findConfigAttrib, so chooseConfig must allocate it before any attribute lookup.
 */
package com.dralevia.myworld.android;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class BestConfigChooser implements GLSurfaceView.EGLConfigChooser {

	private int[] mValue;
	int desiredRed;
	int desiredAlpha;
	int desiredDepth;
	int desiredStencil;
	int desiredSamples;

	public BestConfigChooser(int redsize, int alphasize, int depthsize, int stencilsize, int samples) {
		desiredRed = redsize;
		desiredAlpha = alphasize;
		desiredDepth = depthsize;
		desiredStencil = stencilsize;
		desiredSamples = samples;
		// A request for 1 sample is treated as 0, so it matches configs that report no
		// multisampling.
		if (desiredSamples == 1) {
			desiredSamples = 0;
		}
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		System.out.println(">chooseConfig");

		mValue = new int[1];
		// Only ES 2 capable configs are listed.
		int[] configSpec = { EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

		// Get the number of configurations
		if (!egl.eglChooseConfig(display, configSpec, null, 0, mValue)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		// The first call passes a null array, so it only writes the match count into mValue. The
		// second call fills an array of that size.
		int numConfigs = mValue[0];

		// Get all config handle values
		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, mValue)) {
			throw new IllegalArgumentException("data eglChooseConfig failed");
		}
		System.out.println(" chooseConfig - choosing from " + configs.length + " configs:");
		for (int i = 0; i < configs.length; i++) {
			int d, r, g, b, a, s, samples;
			r = findConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0);
			g = findConfigAttrib(egl, display, configs[i], EGL10.EGL_GREEN_SIZE, 0);
			b = findConfigAttrib(egl, display, configs[i], EGL10.EGL_BLUE_SIZE, 0);
			a = findConfigAttrib(egl, display, configs[i], EGL10.EGL_ALPHA_SIZE, 0);
			d = findConfigAttrib(egl, display, configs[i], EGL10.EGL_DEPTH_SIZE, 0);
			s = findConfigAttrib(egl, display, configs[i], EGL10.EGL_STENCIL_SIZE, 0);
			samples = findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLES, 0);
			// Logging only. The channel sizes are joined without separators, so four 8-bit
			// channels print as 8888.
			System.out.println("   #" + i + ":  rgba=" + r + g + b + a + " depth=" + d + " stencil=" + s + " samples=" + samples);
		}

		int r, a, d, s, samples;
		// bestScore starts at -1 and every score is at least 0, so the first config always sets
		// bestIndex. bestIndex stays -1 only when the list is empty.
		int bestIndex = -1, bestScore = -1;
		for (int i = 0; i < configs.length; i++) {

			// evaluate config match
			int score = 0;
			// The weights make an alpha match (16) outrank any mix of the other tests
			// (8+4+2+1=15), and each later test outranks the ones after it. Green and blue are not
			// scored.
			a = findConfigAttrib(egl, display, configs[i], EGL10.EGL_ALPHA_SIZE, 0);
			if (a == desiredAlpha) {
				score = score + 16;
			}
			r = findConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0);
			if (r == desiredRed) {
				score = score + 8;
			}
			d = findConfigAttrib(egl, display, configs[i], EGL10.EGL_DEPTH_SIZE, 0);
			if (d == desiredDepth) {
				score = score + 4;
			} else if (d > desiredDepth) {
				score = score + 3;
			}
			samples = findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLES, 0);
			if (samples == desiredSamples) {
				score = score + 2;
			}
			s = findConfigAttrib(egl, display, configs[i], EGL10.EGL_STENCIL_SIZE, 0);
			if (s == desiredStencil) {
				score = score + 1;
			}

			// if this one's better than others, use it
			if (score > bestScore) {
				bestScore = score;
				bestIndex = i;
			}
		}
		if (bestIndex == -1) {
			System.out.println(" chooseConfig - Did not find sane config, using first");
			bestIndex = 0;
		}
		System.out.println("  chooseConfig - Using config #" + bestIndex);
		EGLConfig config = configs[bestIndex];

		System.out.println("<chooseConfig");
		return config;
	}

	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		// Returns defaultValue when the query fails. On success mValue is overwritten, which is
		// why chooseConfig copies numConfigs out of it before any attribute lookup.
		if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
			return mValue[0];
		}
		return defaultValue;
	}

	public boolean usesCoverageAa() {
		return mUsesCoverageAa;
	}

	private boolean mUsesCoverageAa;
}
