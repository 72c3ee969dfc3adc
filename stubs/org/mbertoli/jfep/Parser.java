/*
 * Stand-in for jfep's Parser, which no registry serves; it hands on to exp4j with jfep's syntax:
 * + - * / % ^, unary minus, the trigonometric and hyperbolic functions and their inverses, sqrt,
 * abs, exp, ln (natural), log (base 10), log2, and the constants pi and e. Division by zero gives
 * Infinity or NaN rather than an error.
 */
package org.mbertoli.jfep;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

public class Parser {

	private static final Function[] FUNCTIONS = { new Function("ln") {
		@Override
		public double apply(double... args) {
			return Math.log(args[0]);
		}
	}, new Function("log") {
		@Override
		public double apply(double... args) {
			return Math.log10(args[0]);
		}
	}, new Function("asinh") {
		@Override
		public double apply(double... args) {
			return Math.log(args[0] + Math.sqrt(args[0] * args[0] + 1));
		}
	}, new Function("acosh") {
		@Override
		public double apply(double... args) {
			return Math.log(args[0] + Math.sqrt(args[0] * args[0] - 1));
		}
	}, new Function("atanh") {
		@Override
		public double apply(double... args) {
			return 0.5 * Math.log((1 + args[0]) / (1 - args[0]));
		}
	} };

	private static final Operator[] OPERATORS = { new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
		@Override
		public double apply(double... args) {
			return args[0] / args[1];
		}
	}, new Operator("%", 2, true, Operator.PRECEDENCE_MODULO) {
		@Override
		public double apply(double... args) {
			return args[0] % args[1];
		}
	} };

	private final Expression expression;

	public Parser(String expr) throws ParseError {
		try {
			expression = new ExpressionBuilder(expr).functions(FUNCTIONS).operator(OPERATORS)
					.implicitMultiplication(false).build();
		} catch (RuntimeException e) {
			throw new ParseError(e.getMessage());
		}
		ValidationResult result = expression.validate();
		if (!result.isValid())
			throw new ParseError(String.valueOf(result.getErrors()));
	}

	public double getValue() {
		return expression.evaluate();
	}
}
