/*
 * Serializable bean for a doctor with an integer id, a string UUID, a name and an image, each with
 * a plain getter and setter. DoctorArticleInfo holds one in its doctor field.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 医生。
 */
public class Doctor implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String UUID;

	private String name;

	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
