package br.com.welvovan.app.utils.classes;

/**
 * Checks of the numbers users type.
 */
public class Validator {

    /**
     * A CPF, masked ("123.456.789-09") or digits only: 11 digits, not all the same, and both check
     * digits right.
     */
    public static boolean isValidCpf(String cpf) {
        if (cpf == null) {
            return false;
        }
        // Only dots and dashes are removed; any other character fails the 11-digit check.
        String digits = cpf.replace(".", "").replace("-", "");
        // Numbers with all digits the same pass the check-digit arithmetic, e.g. 11111111111, so
        // they are refused here.
        if (!digits.matches("\\d{11}") || digits.matches("(\\d)\\1{10}")) {
            return false;
        }
        return checkDigit(digits, 9) == digits.charAt(9) - '0' && checkDigit(digits, 10) == digits.charAt(10) - '0';
    }

    /** The check digit of the first length digits, weighted length + 1 down to 2. */
    private static int checkDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (digits.charAt(i) - '0') * (length + 1 - i);
        }
        // A remainder of 10 becomes 0. Example: for 123.456.789-09 the first sum is 210, and 2100
        // % 11 = 10, giving 0.
        int rest = sum * 10 % 11;
        return rest == 10 ? 0 : rest;
    }
}
