/*
 * Builds an in-memory tree from an XML property list as soon as the object is constructed, using a
 * pull parser and a stack of open containers. Dicts become LinkedHashMaps, which keep key order,
 * and arrays become ArrayLists. Integer, real, true/false and string elements become Integer,
 * Double, Boolean and String. An exception at any point is printed and leaves whatever was built
 * so far in place.
 */
package com.valteno.android.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public final class PlistParser {

	/**
	 * At most one of the two roots is set: the one matching whichever container opens first. Both
	 * stay null if the document has no container or fails before reaching one.
	 */
	private LinkedHashMap<String, Object> rootDict = null;
	private ArrayList<Object> rootArray = null;

	/**
	 * Parsing runs in the constructor, so getRootDict is ready at once; the stream is read up to
	 * the closing plist tag or the end of the document.
	 */
	public PlistParser(InputStream inputStream) {
		parse(inputStream);
	}

	public LinkedHashMap<String, Object> getRootDict() {
		return rootDict;
	}

	private void parse(InputStream inputStream) {

		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(inputStream, null);

			int parserEvent = parser.getEventType();
			// Tells whether the innermost open container is currentArray (true) or currentDict
			// (false); every value element is routed by it.
			boolean isArray = false;
			boolean isDone = false;

			// Holds every open dict and array with the innermost on top, which is how the parent
			// is recovered on a closing tag.
			Stack<Object> objectStack = new Stack<Object>();

			// Holds the last key read until the next key element, so each value in a dict is
			// paired with the key just before it.
			String key = null;
			LinkedHashMap<String, Object> currentDict = null;
			ArrayList<Object> currentArray = null;

			while (parserEvent != XmlPullParser.END_DOCUMENT && !isDone) {
				String tag = null;

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();

					if (tag.equalsIgnoreCase("dict")) {
						LinkedHashMap<String, Object> tempDict;
						// The first container in the document becomes the root; each later one is
						// added to its parent, under key in a dict or appended in an array.
						if (rootArray == null && rootDict == null) {
							// this is the first dict in the document
							rootDict = new LinkedHashMap<String, Object>();
							rootDict.clear();

							objectStack.push(rootDict);
							tempDict = rootDict;
						} else {
							tempDict = new LinkedHashMap<String, Object>();
							objectStack.push(tempDict);

							if (isArray) {
								currentArray.add(tempDict);
							} else {
								currentDict.put(key, tempDict);
							}
						}
						isArray = false;
						currentDict = tempDict;
					} else if (tag.equalsIgnoreCase("key")) {
						// nextText consumes through the end tag, so the END_TAG case never sees
						// key or value elements.
						key = parser.nextText();
					} else if (tag.equalsIgnoreCase("integer")) {
						if (isArray) {
							// A malformed or out-of-range number, such as "3000000000" for an int,
							// throws and ends the whole parse through the outer catch.
							currentArray.add(Integer.valueOf(parser.nextText()));
						} else {
							currentDict.put(key, Integer.valueOf(parser.nextText()));
						}
					} else if (tag.equalsIgnoreCase("real")) {
						if (isArray) {
							currentArray.add(Double.valueOf(parser.nextText()));
						} else {
							currentDict.put(key, Double.valueOf(parser.nextText()));
						}
					} else if (tag.equalsIgnoreCase("true") || tag.equalsIgnoreCase("false")) {
						// true and false are empty elements, so the tag name itself is the value;
						// Boolean.valueOf ignores case.
						if (isArray) {
							currentArray.add(Boolean.valueOf(tag));
						} else {
							currentDict.put(key, Boolean.valueOf(tag));
						}
					} else if (tag.equalsIgnoreCase("string")) {
						if (isArray) {
							currentArray.add(parser.nextText());
						} else {
							currentDict.put(key, parser.nextText());
						}
					} else if (tag.equalsIgnoreCase("array")) {
						ArrayList<Object> tempArray;
						if (rootArray == null && rootDict == null) {
							rootArray = new ArrayList<Object>();
							rootArray.clear();

							objectStack.push(rootArray);
							tempArray = rootArray;
						} else {
							tempArray = new ArrayList<Object>();
							objectStack.push(tempArray);

							if (isArray) {
								currentArray.add(tempArray);
							} else {
								currentDict.put(key, tempArray);
							}
						}

						isArray = true;
						currentArray = tempArray;
					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase("dict") || tag.equalsIgnoreCase("array")) {
						objectStack.pop();

						if (!objectStack.empty()) {
							Object objectTable = objectStack.peek();
							// After the pop, the new top is the parent container, and comparing
							// its class with currentDict's tells a map from a list. While
							// currentDict is still null only arrays have been opened, so the
							// parent must be an array.
							if (currentDict != null && (objectTable.getClass() == currentDict.getClass())) {
								currentDict = (LinkedHashMap<String, Object>) objectTable;
								isArray = false;
							} else {
								currentArray = (ArrayList<Object>) objectTable;
								isArray = true;
							}
						}
					} else if (tag.equalsIgnoreCase("plist")) {
						// Stopping here means anything after the closing plist tag is never read.
						isDone = true;
					}
					break;
				default:
					break;
				}

				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
