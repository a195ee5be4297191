/*
 * Builds the table once, when the class loads. It starts at 5, moves up to the next prime, stores
 * it, then jumps about 25 % ahead and repeats until the value leaves int range, and it appends
 * Integer.MAX_VALUE last.
 */
package app.hashing;

import java.util.Arrays;

/**
 * Sorted table of prime capacities for open-addressing hash tables, each about 25 % above the
 * one before, ending with Integer.MAX_VALUE (a prime).
 */
public final class PrimeSizes {
	public static final int[] PRIMES;

	static {
		// With at least 25 % growth from 5 up to about 2.1e9, the loop stores roughly 90 primes,
		// so 128 slots leave room.
		int[] primes = new int[128];
		int count = 0;
		long n = 5;
		while (n < Integer.MAX_VALUE) {
			while (!isPrime(n)) {
				n++;
			}
			if (n >= Integer.MAX_VALUE) {
				break;
			}
			primes[count++] = (int) n;
			// Example: 5 is stored, then n = 5 + 5/4 + 1 = 7 is stored, then n = 7 + 1 + 1 = 9,
			// and the inner loop moves on to 11.
			n = n + n / 4 + 1;
		}
		primes[count++] = Integer.MAX_VALUE;
		PRIMES = Arrays.copyOf(primes, count);
	}

	private PrimeSizes() {
	}

	private static boolean isPrime(long n) {
		// Trial division: an even n is prime only when it is 2, and odd divisors are tried up to
		// the square root of n.
		if (n % 2 == 0) {
			return n == 2;
		}
		for (long d = 3; d * d <= n; d += 2) {
			if (n % d == 0) {
				return false;
			}
		}
		return true;
	}
}
