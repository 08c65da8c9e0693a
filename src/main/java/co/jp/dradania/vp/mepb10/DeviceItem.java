/*
 * Holds one Bluetooth device's display name and address, and writes or reads them as an <Item>
 * element of an XML file. writeXml emits DeviceName and then Address. readXml consumes parser
 * events up to the given end tag and fills whichever of the two tags it meets. The class is
 * Serializable, so both strings also travel in serialized form.
 */
package co.jp.dradania.vp.mepb10;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceItem implements Serializable {
	private String deviceName;
	private String address;

	public DeviceItem() {
	}

	public DeviceItem(String deviceName, String address) {
		this.deviceName = deviceName;
		this.address = address;
	}

	/**
	 * The & is replaced first; replacing it later would turn the &lt; and &gt; just produced into
	 * &amp;lt; and &amp;gt;.
	 */
	private String escapeXml(final String strText) {
		return strText
				.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
	}

	private String unescapeXml(final String strText) {
		return strText
				.replaceAll("&amp;", "&")
				.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">");
	}


	/**
	 * The name is stored as given; the parser has already decoded a name read from XML.
	 */
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean writeXml(final BufferedWriter bw) {
		boolean bRtn = false;
		try {
			bw.write("\t<Item>\n");
			bw.write("\t\t<DeviceName>");
			// Only the name is escaped; the address is written exactly as stored.
			bw.write(escapeXml(this.getDeviceName()));
			bw.write("</DeviceName>\n");
			bw.write("\t\t<Address>");
			bw.write(this.getAddress());
			bw.write("</Address>\n");
			bw.write("\t</Item>\n");
			bRtn = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRtn;
	}

	/**
	 * The parser must be positioned inside an <Item>. Returns true only on reaching endTag as an
	 * END_TAG. Unknown tags are skipped, and a tag absent from the input leaves its field as it
	 * was. Parser and I/O errors are printed and give false, keeping any field already read.
	 */
	public boolean readXml(final XmlPullParser xpp, final String endTag) {
		boolean bRtn = false;
		try {
			int eventType;
			while (true) {
				eventType = xpp.next();
				// Text and other events without a name are ignored here.
				if (!TextUtils.isEmpty(xpp.getName())) {
					if (eventType == XmlPullParser.END_TAG && endTag.equals(xpp.getName())) {
						bRtn = true;
						break;
					} else if (eventType == XmlPullParser.START_TAG && "DeviceName".equals(xpp.getName())) {
						this.setDeviceName(xpp.nextText());
					} else if (eventType == XmlPullParser.START_TAG && "Address".equals(xpp.getName())) {
						this.setAddress(xpp.nextText());
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return bRtn;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
