/*
 * Stand-in for the card-recognition SDK, which no registry serves. The real SDK checks the licence
 * (user, serial number, partner) before it recognises anything; this stand-in recognises nothing
 * and, as that check, always refuses: every call returns null. ResultCard and CardItem hold what
 * Camcard reads, so that a test can hand Camcard a result of its own.
 */
package com.pelrofen.BCR_Service_SDK;

import android.content.Context;

import java.util.List;

public class BCR_Service {

	public static ResultCard RecognizeCard(Context context, String user, String serialNumber,
			String partName, String path, int language, boolean needReturn) {
		return null;
	}

	public static ResultCard RecognizeCard(Context context, String user, String serialNumber,
			String partName, String path, int language, boolean needReturn, boolean posBaseCropped) {
		return null;
	}

	public static ResultCard RecognizeSignature(String path, String user, String serialNumber,
			String partName, int language, Context context) {
		return null;
	}

	public static class CardItem {
		private final String label, data;

		public CardItem(String label, String data) {
			this.label = label;
			this.data = data;
		}

		public String getLabel() {
			return label;
		}

		public String getData() {
			return data;
		}
	}

	public static class ResultCard {
		public final List<CardItem> cardItems;
		private final String enhancedBitmapPath;
		private final int imageAngle;

		public ResultCard(List<CardItem> cardItems, String enhancedBitmapPath, int imageAngle) {
			this.cardItems = cardItems;
			this.enhancedBitmapPath = enhancedBitmapPath;
			this.imageAngle = imageAngle;
		}

		public String getEnhancedBitmapPath() {
			return enhancedBitmapPath;
		}

		public int getImageAngle() {
			return imageAngle;
		}
	}
}
