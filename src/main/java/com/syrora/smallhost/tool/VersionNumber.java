package com.syrora.smallhost.tool;

/**
 * A dotted version such as "1.10.2", compared part by part as numbers, so 1.10 is newer than 1.9.
 * A missing part counts as 0; the non-digit characters of a part are ignored.
 */
public class VersionNumber implements Comparable<VersionNumber> {
	private final int[] parts;

	public VersionNumber(String version) {
		String[] items = version.trim().split("\\.");
		parts = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			String digits = items[i].replaceAll("[^0-9]", "");
			parts[i] = digits.length() == 0 ? 0 : Integer.parseInt(digits);
		}
	}

	@Override
	public int compareTo(VersionNumber other) {
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}
}
