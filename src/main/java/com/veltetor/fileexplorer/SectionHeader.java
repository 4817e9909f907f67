/*
 * Holds a title and a start number for a section header.
 */
package com.veltetor.fileexplorer;

public class SectionHeader {
	String title;
	int start;
}
