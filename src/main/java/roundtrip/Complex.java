/*
 * An immutable complex number; conjugate and scalarDivide each return a new value and leave this
 * one unchanged.
 */
package roundtrip;

/**
 * A complex number, as used by the Fourier transforms
 */
class Complex {
	private final double real;
	private final double imag;

	Complex(double real, double imag) {
		this.real = real;
		this.imag = imag;
	}

	public double getReal() {
		return real;
	}

	public double getImag() {
		return imag;
	}

	public Complex conjugate() {
		return new Complex(real, -imag);
	}

	/**
	 * A zero divisor gives infinite or NaN parts, not an exception.
	 */
	public Complex scalarDivide(double divisor) {
		return new Complex(real / divisor, imag / divisor);
	}
}
