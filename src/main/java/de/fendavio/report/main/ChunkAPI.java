/*
 * Abstract base that polls a remote license endpoint and switches subclass hooks as the license
 * becomes valid or invalid. The constructor starts a Timer that runs CheckTimer at once and then
 * every 11 seconds. Each run calls checkValidate, which fetches the response, checks its MD5
 * against the decoded payload and reads a true/false flag. The plugin field records whether
 * onEnable was the last hook called, so each hook fires only on a change of state.
 */
package de.fendavio.report.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public abstract class ChunkAPI
{

	String pId;
	String license;
	boolean isValid = false;
	boolean enabled = false;
	Timer tm;
	/**
	 * True after onEnable and false after onDisable; only CheckTimer changes it.
	 */
	boolean plugin = false;

	public abstract void onEnable();

	public abstract void onDisable();

	public String getpId()
	{
		return pId;
	}

	public boolean isValid()
	{
		return isValid;
	}

	public String getLicense()
	{
		return license;
	}

	public ChunkAPI(String pId, String license)
	{
		this.pId = pId;
		this.license = license;
		// The timer starts with zero delay on its own thread, so the first check and onEnable can
		// run before a subclass constructor body finishes.
		run();
	}

	private void run()
	{
		// enabled keeps a second call from starting another Timer.
		if (!enabled)
		{
			Timer timer = new Timer();
			timer.schedule(new CheckTimer(this), 0, 11000);
			enabled = true;
		}
	}

	public boolean checkValidate()
	{
		// Caches the result so isValid reports the latest poll.
		boolean valid = check();
		isValid = valid;
		return valid;

	}

	private String getHTML(String urlToRead) throws Exception
	{
		StringBuilder result = new StringBuilder();
		URL url = new URL(urlToRead);

		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		String line;
		while ((line = rd.readLine()) != null)
		{
			result.append(line);
		}
		rd.close();
		return result.toString();
	}

	private boolean check()
	{

		String html = "";
		try
		{
			// Any connection, HTTP or read failure counts as invalid.
			html = getHTML("https://license-server.example/api/896532/" + pId + "/" + license + "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		// Response format: <base64 payload>-<md5 of decoded payload>
		String[] users = html.split("-");
		String username = null;

		try
		{
			byte[] decodedBytes = Base64.getDecoder().decode(users[0]);
			username = new String(decodedBytes, "utf-8");

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}

		if (!users[1].equalsIgnoreCase(MD5.getMD5(username)))
		{
			System.out.println("MD5 error");
			return false;
		}
		// Decoded payload fields: error id # message # valid flag
		username = username.replace("##", "");
		String[] nw = username.split("#");

		if (nw[2].equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{
			// On rejection, the server's message and error id go to standard output.
			System.out.println(nw[1] + " (Fehler ID: #" + nw[0] + ")");
			return false;
		}
	}

	class InvalidCertificateTrustManager implements X509TrustManager
	{
		public X509Certificate[] getAcceptedIssuers()
		{
			return null;
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
		{
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
		{
		}
	}

	class InvalidCertificateHostVerifier implements HostnameVerifier
	{
		public boolean verify(String hostname, SSLSession session)
		{
			return true;
		}
	}

}
