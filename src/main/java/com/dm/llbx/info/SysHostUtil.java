package com.dm.llbx.info;

import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.codelib.utils.encryption.DESEncryptor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 域名信息
 */
public class SysHostUtil {

	/**
	 * PING的方法
	 * 
	 * @param ipAddress
	 */
	private final static boolean ping(String ipAddress) {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(
					"ping -c 1 -w 100 " + ipAddress);
			int status = 0;
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			status = p.waitFor();

			if (status == 0) {
				System.out.println(System.currentTimeMillis());
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// 结束进程并关闭它的流
			if (p != null) {
				p.destroy();
			}
		}
	}

	public static String DM_AD_HOST = null;
	private static final String URL_HEAD_DEFULT = "http://";
	private static final String URL_BODY_DEFULT = "4aOdjnd1ogFjKzGBwPnNNqskh2rl3SYH";
	private static final String URL_END_DEFULT = ":18080/damaopush/";

	/**
	 * 获取主域名
	 */
	public static synchronized String getMainUrl() {
		if (!TextUtil.notNull(DM_AD_HOST)) {
			String hasenhosts[] = {// 加密后的多个域名
					"6pDsFOKeh+NdAY+5BrSkXIwtUm9jLokr",
					"LLGop651oGaXByRT4AQr8JMwgeCPJ4dR",
					"4aOdjnd1ogFjKzGBwPnNNqskh2rl3SYH",
					"fUhIXeGN+gkvah2ywea6CzNOJ8Z6uAF3" };
			List<Integer> hasenhostsIndexs = new ArrayList<Integer>();
			for (int i = 0; i < 4; i++) {// 把这个数组的index写入list，进行打乱，用来做顺序决策
				hasenhostsIndexs.add(i);
			}
			Collections.shuffle(hasenhostsIndexs);// 打乱顺序
			String rethosts[] = new String[hasenhosts.length];
			for (int i = 0; i < hasenhosts.length; i++) {
				try {
					rethosts[i] = DESEncryptor.getDec(hasenhosts[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 按打乱后的顺序逐个ping
			for (int i = 0; i < 4; i++) {
				int index = hasenhostsIndexs.get(i);
				if (ping(rethosts[index])) {
					DM_AD_HOST = URL_HEAD_DEFULT + rethosts[index]
							+ URL_END_DEFULT;
					LogUtil.v("ping 用的" + DM_AD_HOST);
					return DM_AD_HOST;
				}
			}
			// 前面四个都挂了，就默认走默认的
			String retString = null;
			try {
				retString = DESEncryptor.getDec(URL_BODY_DEFULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DM_AD_HOST = URL_HEAD_DEFULT + retString + URL_END_DEFULT;
			LogUtil.v("用的默认的");
			return DM_AD_HOST;

		} else {
			return DM_AD_HOST;
		}
	}

}
