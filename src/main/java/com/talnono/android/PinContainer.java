package com.talnono.android;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

/**
 * Class for managing entering of a PIN.
 * <p>
 * Each time the user inputs a digit you call {@link #pushDigit(int) pushDigit}.
 * You can check for the length of the PIN with {@link #isComplete() isComplete}.
 * </p><p>
 * If the user has a mistake in the current PIN you can call {@link #popDigit() popDigit} to remove the last added digit
 * or clear the PIN by calling {@link #reset() reset}.
 * </p><p>
 * You can check for a common PIN using {@link #isCommon() isCommon}.
 * </p>
 */
public class PinContainer {
    /**
     * Holds 10^0 to 10^7, which is enough for the 8-digit maximum. An index of 8 or more is out of
     * range.
     */
    private final static int[] powersOfTen = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000};
    private int length;
    /**
     * Digits are stored in reverse: the first digit pushed is the units digit. Pushing 1,2,3,4
     * gives value 4321. Leading zeros are kept apart by length, not by value.
     */
    private int value;
    private final int requiredLength;
    /**
     * Matched against the reversed stored value, and only for 4-digit PINs. For example, entry
     * 1,2,1,2 is stored as 2121.
     */
    private final List commonPins = Arrays.asList(
            2121, 4001, 9696, 2211, 3131, 1002, 101, 852
    );

    /**
     * Create a default instance of {@code PinContainer}.
     * <p>
     * The default {@code PinContainer} will check for a 4 digit pin.
     * </p>
     */
    public PinContainer() {
        this.requiredLength = 4;
    }

    /**
     * Constructor for custom Pin length on a {@code PinContainer}.
     * @param length The expected length of the PIN (4 to 8 digits)
     */
    public PinContainer(int length) throws InvalidParameterException {
        // The range matches the powersOfTen table: more than 8 digits would overflow its indexes.
        if (length < 4 || length > 8) {
            throw new InvalidParameterException("required length for PIN must be between 4 and 8 digits");
        }
        this.requiredLength = length;
    }

    /**
     * Create a copy {@code PinContainer} from an existing instance.
     */
    public PinContainer(PinContainer source) {
        this.value = source.value;
        this.length = source.length;
        this.requiredLength = source.requiredLength;
    }

    final int getValue() {
        return this.value;
    }

    /**
     * Add a digit to the PIN.
     * @param digit The digit to add to the end of the PIN value.
     * @deprecated Use {@link #pushDigit(int) pushDigit} instead.
     */
    @Deprecated
    public void addDigit(int digit) {
        this.pushDigit(digit);
    }

    /**
     * Compare another PIN value against the current PIN.
     * @param other The other PIN to compare against.
     * @return {@code true} if the other PIN is equal to the current PIN.
     */
    public boolean equals(PinContainer other) {
        // This is an overload, not an override of Object.equals, so collections and equals(Object)
        // do not use it. A null argument throws NullPointerException.
        return other.length == length && other.value == value;
    }

    /**
     * Retrieve the current length of the pin.
     * @return Number of digits added to the PIN.
     */
    public int getLength() {
        return this.length;
    }

    /**
     * Retrieve the expected length for the PIN.
     * @return The expected length of the PIN.
     */
    public int getRequiredLength() {
        return this.requiredLength;
    }

    /**
     * Check if the provided pin value is 1 of the common pins.
     * @return if the PIN is a common PIN.
     */
    public boolean isCommon() {
        // An incomplete PIN is never reported as common, even if its digits so far would match.
        if(!isComplete()) {
            return false;
        }
        boolean returnValue = false;

        // Checks that the stored value, read from its highest power (the last digit pushed) down,
        // contains three equal digits or three digits ascending by one. In entry order that is
        // three equal, descending or ascending digits. Arithmetic is mod 10, so 8,9,0 counts as a
        // run.
        if (this.requiredLength == 4) {
            returnValue = commonPins.contains(this.value);
        }
        int p;
        int p1;
        int p2;

        // Check every run of three consecutive digits
        for (int i = 0; i < (this.requiredLength-2); i++) {
            p = (this.value / powersOfTen[this.requiredLength - 1 - i]) % 10;
            p1 = (this.value / powersOfTen[this.requiredLength - 2 - i]) % 10;
            p2 = (this.value / powersOfTen[this.requiredLength - 3 - i]) % 10;

            if (p == p1 && p1 == p2) {
                returnValue = true;
            }

            // X+1 or X+2
            if (((p + 1) % 10) == p1 && ((p + 2) % 10) == p2) {
                returnValue = true;
            }
            //
            p1++;
            if (p == (p1 % 10)) {
                p2 = p2 +2;
                if (p == (p2 % 10)) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * Check if the provided pin value is 1 of the common pins.
     * @return {@code true} if the PIN is a common PIN.
     * @deprecated Use {@link #isCommon() isCommon} instead.
     */
    @Deprecated
    public boolean isCommonPin() {
        return this.isCommon();
    }

    /**
     * Check if the pin is of the required length.
     * @return {@code true} if the pin is of a sufficient length.
     */
    public boolean isComplete() {
        return this.length == this.requiredLength;
    }

    /**
     * Check if the PIN value is {@code 0}.
     * @return {@code true} if the pin value is 0.
     */
    public boolean isZero() {
        return this.value == 0;
    }

    /**
     * Remove the last digit from the PIN.
     */
    public void popDigit() {
        // Popping an empty PIN does nothing.
        if(this.length <= 0) {
            return;
        }
        this.length--;
        // The last pushed digit sits at the highest power, so taking the value mod 10^length
        // removes it. For example, 4321 with length 3 becomes 321.
        this.value = this.value % powersOfTen[this.length];
    }

    /**
     * Add a digit to the PIN.
     * @param digit The digit to add to the end of the PIN value.
     */
    public void pushDigit(int digit) {
        // Does not check requiredLength, so digits can be pushed past it and isComplete() then
        // stays false. A ninth push throws ArrayIndexOutOfBoundsException.
        if (digit < 0 || digit > 9) {
            throw new IllegalArgumentException("Invalid digit: " + digit);
        }
        this.value += digit * powersOfTen[this.length];
        this.length++;
    }

    /**
     * Remove the last digit from the PIN.
     * @deprecated Use {@link #popDigit() popDigit} instead.
     */
    @Deprecated
    public void removeDigit() {
        this.popDigit();
    }

    /**
     * Reset the current value of the pin.
     */
    public void reset() {
        this.value = 0;
        this.length = 0;
    }

    /**
     * Reset the current value of the pin.
     * @deprecated Use {@link #reset() reset} instead.
     */
    @Deprecated
    public void wipe() {
        this.reset();
    }



}
