/*
 * Formats currency, decimals, integers, one-decimal numbers and short dates with shared
 * default-locale formatters built once when the class loads. The variants that take an object
 * return an empty string for null. The decimal formatter is a currency formatter capped at three
 * fraction digits, so formatNumericOnly reuses it and keeps only digits, signs, commas and
 * periods.
 */
package app.util;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

public class NumberFormats {
	private static final NumberFormat currencyFormat;
	private static final NumberFormat decimalFormat;
	private static final NumberFormat integerFormat;
	private static final NumberFormat oneDecimalFormat;
	private static final DateFormat dateFormat;

	static {
		decimalFormat = createCurrencyFormat();
		decimalFormat.setMaximumFractionDigits(3);
		currencyFormat = createCurrencyFormat();
		integerFormat = NumberFormat.getIntegerInstance();
		oneDecimalFormat = NumberFormat.getNumberInstance();
		// Fixing both minimum and maximum at one digit with HALF_UP gives exactly one decimal, so
		// 2.25 becomes "2.3" and 4 becomes "4.0".
		oneDecimalFormat.setMinimumFractionDigits(1);
		oneDecimalFormat.setMaximumFractionDigits(1);
		oneDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	}

	public static String formatCurrency(double price) {
		return currencyFormat.format(price);
	}

	public static String formatCurrencyOrEmpty(Double price) {
		return price != null ? currencyFormat.format(price) : "";
	}

	public static String formatDate(Date date) {
		return date != null ? dateFormat.format(date) : "";
	}

	public static String formatOneDecimal(double n) {
		return oneDecimalFormat.format(n);
	}

	public static String formatInteger(double n) {
		return integerFormat.format(n);
	}

	public static String formatIntCount(int n) {
		return integerFormat.format(n);
	}

	public static String formatDecimal(double n) {
		return decimalFormat.format(n);
	}

	public static String formatDecimalOrEmpty(Double n) {
		return n != null ? decimalFormat.format(n) : "";
	}

	@SuppressWarnings({ "MagicNumber", "HardcodedLineSeparator", "ControlFlowStatementWithoutBraces" })
	public static String formatNumericOnly(double n) {
		// Starts from the currency-style decimal string. In a US locale, 1234.5 formats as
		// "$1,234.50" and the loop drops the symbol, giving "1,234.50".
		String s = formatDecimal(n);

		StringBuilder bld = new StringBuilder();
		for (char c : s.toCharArray()) {
			boolean keep = Character.isDigit(c)
					|| '+' == c
					|| '-' == c
					|| ',' == c
					|| '.' == c;
			if (keep) {
				bld.append(c);
			}
		}

		return bld.toString();
	}

	/**
	 * Create a currency format that rounds half up.
	 *
	 * @return NumberFormat
	 */
	private static NumberFormat createCurrencyFormat() {
		NumberFormat f = NumberFormat.getCurrencyInstance();
		f.setRoundingMode(RoundingMode.HALF_UP);

		return f;
	}

	/**
	 * Set the global number of decimal digits for numbers formatted with {@link #formatDecimal(double)}.
	 */
	public static void setDecimalDigits(int numDigits) {
		// This changes shared static state, so it affects formatDecimal, formatDecimalOrEmpty and
		// formatNumericOnly for every caller from then on.
		decimalFormat.setMaximumFractionDigits(numDigits);
	}
}
