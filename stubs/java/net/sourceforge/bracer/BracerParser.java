// Stand-in for net.sourceforge.bracer.BracerParser (Bracer math expression parser): parses a
// formula with its variables already substituted ("31.0/2") and evaluates it, the arithmetic done
// by exp4j; the result is formatted with the precision given (decimal point, any locale).
package net.sourceforge.bracer;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

import java.text.ParseException;
import java.util.Locale;

public class BracerParser {
	private final int precision;
	private Expression expression;

	public BracerParser(int precision) {
		this.precision = precision;
	}

	public void parse(String formula) throws ParseException {
		try {
			expression = new ExpressionBuilder(formula).build();
		} catch (RuntimeException e) {
			throw new ParseException("Cannot parse " + formula + ": " + e.getMessage(), 0);
		}
		ValidationResult result = expression.validate();
		if (!result.isValid()) {
			expression = null;
			throw new ParseException("Cannot parse " + formula + ": " + result.getErrors(), 0);
		}
	}

	public String evaluate() {
		if (expression == null) {
			throw new IllegalStateException("parse() first");
		}
		return String.format(Locale.US, "%." + precision + "f", expression.evaluate());
	}
}
