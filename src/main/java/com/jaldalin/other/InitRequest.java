/*
 * Builds the JSON body of the init command. It sends the public key in the clear, alongside a
 * signature made by hashing that key and encoding the hash. Device, app and locale details are
 * gathered into an auth object, which is serialised, encrypted with Encryptor, encoded and placed
 * under "body". All values come from PlatformDataHub, DownloadStates and the Context held in
 * contextRef.
 */
package com.jaldalin.other;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 初始化命令 <code>command</code> = 2001
 *
 */
public class InitRequest extends BaseRequest{
	/**
	 * The context goes to BaseRequest, which keeps it in contextRef; buildBody reads it back for
	 * the device identifiers.
	 */
	public InitRequest(Context ctx){
		super(ctx);
	}
	
	@Override
	protected byte[] buildBody() {
		JSONObject result = new JSONObject();
		try {
			// PlatformDataHub.sPublicKey must be set first: sPublicKey.getBytes below throws on
			// null, and this method then returns null.
			Logger.log("getPublicKey", "buildBody--->PlatformDataHub.sPublicKey=" + PlatformDataHub.sPublicKey);
			/* 公钥 */
			result.put("publickey", PlatformDataHub.sPublicKey);

			/* 签名 */
			result.put("sign", Encoder.encode(Hasher.hash(PlatformDataHub.sPublicKey.getBytes())));

			/* 写入内容 */
			JSONObject auth = new JSONObject();
			// Credentials and device data travel only inside the encrypted "body", unlike the
			// public key and sign fields.
			auth.put("secret_id", PlatformDataHub.sAppId);
			auth.put("secret_key", PlatformDataHub.sAppKey);
			auth.put("sdk_version", "1.14");//SDK版本
			auth.put("imsi", DeviceUtils.getSubscriberIdOrMac(contextRef.get()));//Imsi号码
			auth.put("imei", DeviceUtils.getDeviceId(contextRef.get()));//Imei号码
			auth.put("mac",DeviceUtils.getMacAddress(contextRef.get())); //mac address
			auth.put("package", DownloadStates.packageName);//应用包名
			auth.put("os", 4);//操作系统类型
			auth.put("model", Build.MODEL);//机型
			auth.put("version", Build.VERSION.RELEASE);//系统版本
			auth.put("country", Locale.getDefault().getCountry());//ISO 3166-1标准的国家码，ISO 639标准的语言码
			auth.put("language", Locale.getDefault().getLanguage());
			auth.put("network", String.valueOf(NetworkChecker.getNetworkType(contextRef.get()))); //网络类型;
			// The channel field is added only when a non-empty channel is configured.
			if (!TextUtils.isEmpty(PlatformDataHub.channel)) {
				auth.put("dianjin_channel", PlatformDataHub.channel);//联运渠道id
			}

			// The auth JSON is encrypted first, then encoded for embedding as a JSON string value.
			result.put("body", Encoder.encode(Encryptor.encrypt(auth.toString().getBytes())));//加密后的二进制数据

			return result.toString().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
