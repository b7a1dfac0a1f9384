/*
 * Checked exception that carries only a message; print writes that message to standard output
 * after the class name.
 */
package com.lanmeVo;

public class lanmeVoException extends Exception {

	public lanmeVoException(String msg) {
		super(msg);
	}

	public void print() {
		System.out.println("lanmeVoException: " + getMessage());
	}
}
