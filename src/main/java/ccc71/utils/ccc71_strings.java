/*
 * Formats clock frequencies and sizes as short readable strings, choosing the unit from
 * thresholds.
 */
package ccc71.utils;

public class ccc71_strings {
	public static String getMhz(int freq_int) {
		if (freq_int == 0)
			return "n/a";			
		// Divides by 10 so that two decimals of GHz remain, then prints as few decimals as needed.
		// 2000 becomes "2GHz", 1500 becomes "1.5GHz" and 1234 becomes "1.23GHz". The last digit is
		// truncated, so 1235 also gives 1.23.
		if (freq_int >= 1000) {
			int freq = freq_int / 10;
			if ((freq % 100) == 0) {
				int val = freq / 100;
				return String.valueOf(val)+"GHz";
			} else if ((freq % 10) == 0) {
				float val = freq;
				val /= 100;
				return String.format("%.1f", val)+"GHz";
			} else {
				float val = freq;
				val /= 100;
				return String.format("%.2f", val)+"GHz";				
			}
		} else {
			return String.valueOf(freq_int)+"MHz";
		}
	}
	
	public static String getAdvancedKb(long total_kb) {
		// Above 2^30 the value is divided by 2^30 as GB, above 2^20 it is divided by 2^20 as MB,
		// and otherwise it is divided by 1024 as KB. For example 3,100,000 gives "2.96MB" and 500
		// gives "0.49KB". String.format uses the default locale for the decimal separator.
		if (total_kb > 1073741824) {
			float total_kb_gb = total_kb;
			total_kb_gb /= 1073741824;
			return String.format("%.2f", total_kb_gb) + "GB";
		}
		if (total_kb > 1048576) {
			float total_kb_mb = total_kb;
			total_kb_mb /= 1048576;
			return String.format("%.2f", total_kb_mb) + "MB";
		}
		//Just KB
		float total_kb_kb = total_kb;
		total_kb_kb /= 1024;
		return String.format("%.2f", total_kb_kb)+"KB";
	}

	public static String getAdvancedMb(long total_mb) {
		// Exactly 1024 stays as "1024MB"; only larger values switch to GB with two decimals.
		if (total_mb > 1024) {
			float total_mb_gb = total_mb;
			total_mb_gb /= 1024;
			return String.format("%.2f", total_mb_gb) + "GB";
		}
		//Just MB
		return String.valueOf(total_mb)+"MB";
	}
}
