/*
 * Static string-building helpers, plus two helpers tied to Google Mobile Ads types: one passes an
 * error to zzbbq.zzc and returns a new RemoteException, and one reads a binder from a Parcel. No
 * method keeps state.
 */
package app.text;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbbq;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

	public static int scaleAndOffset(int originValue, int multi, int div, int offset) {
		// Integer arithmetic multiplies before dividing, so the product can overflow and the
		// quotient truncates toward zero. For example, (7, 3, 2, 1) gives 21 / 2 + 1 = 11.
		return originValue * multi / div + offset;
	}

	public static int lengthWithOffset(String s, int offset) {
		// String.valueOf turns a null s into "null", so null counts as length 4.
		return String.valueOf(s).length() + offset;
	}

	public static String concat(String a, String b) {
		return a + b;
	}

	public static String concatThree(String a, String b, String c) {
		return a + b + c;
	}

	public static String appendPosition(XmlPullParser xmlPullParser, StringBuilder sb, String suffix) {
		sb.append(xmlPullParser.getPositionDescription());
		sb.append(suffix);
		return sb.toString();
	}

	public static StringBuilder buildStringBuilder(int i, String s, String b, String c, String d) {
		// i only sets the starting capacity; the builder grows past it as needed.
		StringBuilder sb = new StringBuilder(i);
		sb.append(s);
		sb.append(b);
		sb.append(c);
		sb.append(d);
		return sb;
	}

	public static StringBuilder newBuilder(String s) {
		return new StringBuilder().append(s);
	}

	public static StringBuilder newBuilderPair(String a, String b) {
		return new StringBuilder().append(a).append(b);
	}

	public static RemoteException remoteError(String msg, Throwable t) {
		zzbbq.zzc(msg, t);
		// The message and throwable go only to zzbbq.zzc. The returned RemoteException carries
		// neither of them.
		return new RemoteException();
	}

	public static IObjectWrapper readWrapper(Parcel parcel) {
		IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
		// The parcel is recycled here, so callers must not touch it after this returns.
		parcel.recycle();
		return wrapper;
	}

	public static String concatWithInt(int cap, String left, int i) {
		return new StringBuilder(cap).append(left).append(i).toString();
	}

	public static String concatMixed(int cap, String left, int i, String right, int i2) {
		return new StringBuilder(cap).append(left).append(i).append(right).append(i2).toString();
	}

	public static String concatTwo(int cap, String a, String b) {
		return new StringBuilder(cap).append(a).append(b).toString();
	}

	public static String concatFour(int cap, String a, String b, String c) {
		return new StringBuilder(cap).append(a).append(b).append(c).toString();
	}

	public static String appendItemInfo(RecyclerView recyclerView, StringBuilder sb) {
		// Concatenation calls toString on the view, adapter, layout manager and context. A null
		// adapter or layout manager prints as "null".
		sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
		return sb.toString();
	}

	public static String concatFragment(String a, Fragment fragment, String b) {
		return a + fragment + b;
	}
}
