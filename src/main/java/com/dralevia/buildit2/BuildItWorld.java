package com.dralevia.buildit2;

import java.io.Serializable;

/**
 * A drawing, as it is saved to and read from its ".g3d" file.
 */
public class BuildItWorld implements Serializable {

	private static final long serialVersionUID = 1L;

	String name;
	// Unsaved until first saved; transient, so a drawing read from its file starts clean.
	public transient boolean dirty = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
