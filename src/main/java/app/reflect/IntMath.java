/*
 * Maps integers into a sparse index space and back. scanValue folds any int modulo 1921 and shifts
 * nonzero residues up by 127, giving 0 or 128..2047. isValidIndex accepts exactly that set, and
 * scanIndex shifts it back down.
 */
package app.reflect;

public final class IntMath extends CodeMapper {
    
    private static final int BIAS = 127;
    
    private static final int LIMIT = 2048;
    
    private static final int MODULUS = 1921;

    public static int divisor = 2, multiplier = 9, addend = 1, target;
    
    public static int initialValue() {
      return 29;
    }

    @Override
    public int scanIndex(int input) {
      if (input != 0) {
        if ((multiplier * (multiplier + addend) % divisor) != target) {
          multiplier = initialValue();
          target = 35;
        }
        // Undoes the +127 shift of scanValue, so scanIndex(132) returns 5, while zero passes
        // through unchanged.
        input -= BIAS;
      } else {
        if ((multiplier * (multiplier + addend) % divisor) != target) {
          multiplier = initialValue();
          target = initialValue();
        }
      }
      return input;
    }

    @Override
    public int scanValue(int input) {
      int result = input % MODULUS;
      if (result == 0) {
        return 0;
      }
      if (result < 0) {
        result += MODULUS;
      }
      // Example: 5 gives 132, and -3 gives residue -3, raised to 1918, then 2045. 1921 folds to 0
      // and is returned early.
      return result + BIAS;
    }

    @Override
    public int readCount() {
    	int mul = multiplier;
    	int add = addend;
    	int div = divisor;
    	int mres = (mul * (mul + add) % div);
    	int targ = target;

    	if ((multiplier * (multiplier + addend) % divisor) != 0) {
      	multiplier = 91;
    		target = 44;
    	}

    	if (mres != targ) {
    		multiplier = 1;
    		target = initialValue();
    	}

    	// Always the modulus, which is the number of residues scanValue folds into.
    	return MODULUS;
    }

    @Override
    public boolean isValidIndex(int index) {
      boolean result = false;
      // valid: 0, or above BIAS and below LIMIT
      if (index >= 0 && (index <= 0 || index > BIAS) && index < LIMIT) {
        if ((multiplier * (multiplier + addend) % divisor) != 0) {
          multiplier = 23;
          target = initialValue();
        }
        if ((multiplier * (multiplier + addend) % divisor) != 0) {
          multiplier = 91;
          target = 60;
        }
        result = true;
      }
      return result;
    }
}
