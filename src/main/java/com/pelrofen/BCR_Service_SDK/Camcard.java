/*
 * Runs business-card or email-signature recognition off the UI thread and hands the recognized
 * fields to a save screen. The outer class only holds the Context, which the inner task uses for
 * its dialog, the recognition calls, toasts and starting the next activity. onPreExecute shows a
 * progress dialog and makes sure an output folder exists, doInBackground calls BCR_Service with
 * the image path, and onPostExecute dismisses the dialog and either shows an error toast or opens
 * CamcardSaveActivity with the fields.
 */
package com.pelrofen.BCR_Service_SDK;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrafen.entercrm.CamcardSaveActivity;
import com.jalrafen.entercrm.pojo.CardItems;
import com.jalrafen.entercrm.util.CustomDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Camcard {
	
	private Context context;

	public Camcard(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Non-static inner class so it can reach the outer context; as an AsyncTask, each instance can
	 * be executed only once.
	 */
	public class BCR_Reg_Task extends AsyncTask<String, Integer, BCR_Service.ResultCard> {
		
		private String mBitmapDir ;
		private Dialog dialog;
		public boolean isEmailSignature = false;   //false 进行名片识别  true  进行邮件签名识别
		private boolean mNeedReturn = false;       //是否需要进行矫正
    	private boolean mPosBaseCropped = false;   //转正图片坐标是否基于裁剪后的图片 
    	

		/**
		 * needReturn picks the correcting RecognizeCard overload, and posBaseCropped is passed on
		 * only in that case.
		 */
		public BCR_Reg_Task(boolean needReturn, boolean posBaseCropped) {
			this.mNeedReturn = needReturn;
			this.mPosBaseCropped = posBaseCropped;
		}

		@Override
		protected void onPreExecute()
		{
			// Created on the UI thread before the background work starts so that onPostExecute can
			// dismiss it.
			dialog = CustomDialog.showDialog(context, "识别中", true);
			dialog.show();

			String rootDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			mBitmapDir = rootDir + "/enterCamcard/";
			File fileDir = new File(mBitmapDir);
			if (!fileDir.exists() || !fileDir.isDirectory()) {
				fileDir.mkdirs();
			}

			super.onPreExecute();
		}

		@Override
		protected BCR_Service.ResultCard doInBackground(String... path) {
			final String user = "bcr-user@mail.example";
			final String serialNumber = "YOUR_BCR_SERIAL_NUMBER";

			//第三方合作商名 
			final String partName = "YOUR_PARTNER_NAME";   
			BCR_Service.ResultCard resultCard;
			
			// 识别耗时较长，切勿放在UI线程使用；7 为识别语言
			if (isEmailSignature) {
				resultCard = BCR_Service.RecognizeSignature(path[0],
						user, serialNumber, partName,
						7, context);
			} else {
				if (mNeedReturn) {
					resultCard = BCR_Service.RecognizeCard(
							context, user, serialNumber, partName, path[0],
							7, true, mPosBaseCropped);
				} else {
					resultCard = BCR_Service.RecognizeCard(
							context, user, serialNumber, partName, path[0],
							7, false);
				}
				
				// Runs only for cards, after recognition, so a signature image stays on disk.
				File file = new File(path[0]);
				if (file.exists()) {
					file.delete(); // save space;
				}
			}

			return resultCard;
		}

		protected void onPostExecute(BCR_Service.ResultCard result) 
		{
			if (dialog != null && dialog.isShowing()) 
			{
				dialog.dismiss();
			}
			String errorMessage = "" +
					"识别失败，请确保：\n" +
					"1. 拍摄的图片是名片图像\n" +
					"2. 光线正常，图像清晰\n" +
					"3. 识别的语言设置正确";
			if (result != null) 
			{
				System.out.println("onpost result is " + result.toString());
				System.out.println("onpost getEnhancedBitmapPath is " + result.getEnhancedBitmapPath());
				System.out.println("onpost getImageAngle is " + result.getImageAngle());
				Intent intent = null;

				List<CardItems> list = new ArrayList<CardItems>();
				// Each recognized label and data pair is copied into a CardItems.
				for (BCR_Service.CardItem item : result.cardItems) 
				{					
					CardItems ci = new CardItems(item.getLabel(), item.getData());
					list.add(ci);
				}
				String message = null;
				// An empty message marks success: any field leads to the save screen, while no
				// fields give the long error toast.
				if (list.size() > 0) {
					message = "";
				} else {
					message = errorMessage;
				}
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				} else {
					intent = new Intent(context,CamcardSaveActivity.class);
					Bundle data2 = new Bundle();
					// The cast relies on ArrayList being Serializable.
					data2.putSerializable("CardItems", (Serializable) list);
					intent.putExtras(data2);
					context.startActivity(intent);
				}
			} else {
				// A null result gets the same text as a short toast.
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
