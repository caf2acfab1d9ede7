package com.belbeno.remote.lang.sync.util;

import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Bytes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SlashStringUtils {
	public static byte[] getBytesFromEncodedString(final String encodedString) throws UnsupportedEncodingException {
		return getBytesFromEncodedString(encodedString, false);
	}

	public static Pattern getPatternFromEncodedString(final String encodedString) throws UnsupportedEncodingException {
		final byte[] patternSafeDecodedBytes = getBytesFromEncodedString(encodedString, true);
		final String patternSafeDecodedString = new String(patternSafeDecodedBytes, "ISO-8859-1");

		return Pattern.compile(patternSafeDecodedString, Pattern.DOTALL);
	}

	private static byte[] getBytesFromEncodedString(final String encodedString, final boolean patternSafe) throws UnsupportedEncodingException {
		final byte[] encodedStringBytes = encodedString.getBytes("ISO-8859-1");
		final List<Byte> encodedStringByteList = Bytes.asList(encodedStringBytes);
		final List<Byte> decodedStringByteList = new ArrayList<Byte>(encodedStringBytes.length);
		final Iterator<Byte> encodedStringByteIterator = encodedStringByteList.iterator();
		boolean insideQ = false;

		while(encodedStringByteIterator.hasNext()) {
			final byte encodedStringByte = encodedStringByteIterator.next();

			if(encodedStringByte == '\\') {
				if(!encodedStringByteIterator.hasNext()) {
					throw new UnsupportedEncodingException("Incomplete encoding format.");
				}

				final byte encodedToken =  encodedStringByteIterator.next();

                if(encodedToken == 'x') {
                    if(!encodedStringByteIterator.hasNext()) {
						throw new UnsupportedEncodingException("Incomplete encoding token.");
					}

					final byte encodedUpperNibble = encodedStringByteIterator.next();

                    if(!HEXIDECIMAL.containsKey(encodedUpperNibble)) {
                        throw new UnsupportedEncodingException("Unrecognized hexidecimal character: " + encodedUpperNibble);
                    }

					if(!encodedStringByteIterator.hasNext()) {
						throw new UnsupportedEncodingException("Incomplete encoding token.");
					}

					final byte upperNibble = HEXIDECIMAL.get(encodedUpperNibble);
					final byte encodedLowerNibble = encodedStringByteIterator.next();

					if(!HEXIDECIMAL.containsKey(encodedLowerNibble)) {
                        throw new UnsupportedEncodingException("Unrecognized hexidecimal character: " + encodedLowerNibble);
					}

					final byte lowerNibble = HEXIDECIMAL.get(encodedLowerNibble);

					if(patternSafe && !insideQ) {
						decodedStringByteList.add((byte)0x5C);
						decodedStringByteList.add((byte)0x51);
						insideQ = true;
					}

					decodedStringByteList.add((byte)((upperNibble << 4) | lowerNibble));
				} else {
					if(insideQ) {
						decodedStringByteList.add((byte)0x5C);
						decodedStringByteList.add((byte)0x45);
						insideQ = false;
					}

					switch(encodedToken) {
					case '0':
						decodedStringByteList.add((byte)0x00);
						break;
					case 'n':
						decodedStringByteList.add((byte)0x0A);
						break;
					case 'r':
						decodedStringByteList.add((byte)0x0D);
						break;
					case 't':
						decodedStringByteList.add((byte)0x09);
						break;
					case '\\':
						decodedStringByteList.add(encodedToken);
						break;
					default:
						decodedStringByteList.add((byte)0x5C);
						decodedStringByteList.add(encodedToken);
						break;
					}
				}
			} else {
				if(insideQ) {
					decodedStringByteList.add((byte)0x5C);
					decodedStringByteList.add((byte)0x45);
					insideQ = false;
				}

				decodedStringByteList.add(encodedStringByte);
			}
		}

		if(insideQ) {
			decodedStringByteList.add((byte)0x5C);
			decodedStringByteList.add((byte)0x45);
			insideQ = false;
		}

		//	Flatten the list...
		final byte[] decodedStringBytes = new byte[decodedStringByteList.size()];

		for(int index = 0; index < decodedStringByteList.size(); index++) {
			decodedStringBytes[index] = decodedStringByteList.get(index);
		}

		return decodedStringBytes;
	}

	private final static Map<Byte, Byte> HEXIDECIMAL = ImmutableMap.<Byte, Byte>builder()
		.put((byte)0x30, (byte)0x0)
		.put((byte)0x31, (byte)0x1)
		.put((byte)0x32, (byte)0x2)
		.put((byte)0x33, (byte)0x3)
		.put((byte)0x34, (byte)0x4)
		.put((byte)0x35, (byte)0x5)
		.put((byte)0x36, (byte)0x6)
		.put((byte)0x37, (byte)0x7)
		.put((byte)0x38, (byte)0x8)
		.put((byte)0x39, (byte)0x9)
		.put((byte)0x61, (byte)0xA)
		.put((byte)0x62, (byte)0xB)
		.put((byte)0x63, (byte)0xC)
		.put((byte)0x64, (byte)0xD)
		.put((byte)0x65, (byte)0xE)
		.put((byte)0x66, (byte)0xF)
		.put((byte)0x41, (byte)0xA)
		.put((byte)0x42, (byte)0xB)
		.put((byte)0x43, (byte)0xC)
		.put((byte)0x44, (byte)0xD)
		.put((byte)0x45, (byte)0xE)
		.put((byte)0x46, (byte)0xF)
		.build();
}
