/*
 * Validates a CNPJ. Every character that isn't a digit is stripped, exactly 14 digits must remain,
 * and the two check digits are recomputed from weighted sums modulo 11 and compared with the last
 * two digits.
 */
package br.com.evvania.tasks;

import java.util.regex.Pattern;

public class TaskVerificarValidadeCNPJ {

    private Boolean result = false;
    private static char[] aCnpj ;
    public Boolean VerificarCnpj (String cnpj) {

        Pattern pat = Pattern.compile("\\s");
        String CNPJ = pat.toString();
        CNPJ = cnpj.replaceAll(CNPJ, "");
        pat = Pattern.compile("\\D");
        CNPJ = pat.toString();
        // Only this result is kept, and since \D also matches whitespace, input like
        // 11.222.333/0001-81 reduces to 11222333000181; anything other than 14 digits, an empty
        // string included, is rejected next, before any digit is read.
        CNPJ = cnpj.replaceAll(CNPJ, "");

        /*verificação Comprimento*/
        if (CNPJ.length() != 14)
            return  false;

        aCnpj = CNPJ.toCharArray();

        /*
         *  * Checar o algoritimo
         *
         */
        /*
         * primeira secreta cnpj
         */
        int soma1 = 0,soma2 = 0;
        int digito1 ,digito2;

        // Weights 5 to 2, then 9 to 2, over the first 12 digits: for 11222333000181 the sum is
        // 102, 102 % 11 is 3, so the first check digit is 11 - 3 = 8.
        soma1 =(soma1 + (parseCharToInt(aCnpj[0]) * 5));
        soma1 =(soma1 + (parseCharToInt(aCnpj[1]) * 4));
        soma1 =(soma1 + (parseCharToInt(aCnpj[2]) * 3));
        soma1 =(soma1 + (parseCharToInt(aCnpj[3]) * 2));
        soma1 =(soma1 + (parseCharToInt(aCnpj[4]) * 9));
        soma1 =(soma1 + (parseCharToInt(aCnpj[5]) * 8));
        soma1 =(soma1 + (parseCharToInt(aCnpj[6]) * 7));
        soma1 =(soma1 + (parseCharToInt(aCnpj[7]) * 6));
        soma1 =(soma1 + (parseCharToInt(aCnpj[8]) * 5));
        soma1 =(soma1 + (parseCharToInt(aCnpj[9]) * 4));
        soma1 =(soma1 + (parseCharToInt(aCnpj[10]) * 3));
        soma1 =(soma1 + (parseCharToInt(aCnpj[11]) * 2));

        int resto1 = soma1%11;

        // A remainder of 0 or 1 gives digit 0, so the result is always a single figure.
        digito1 = resto1<2 ?  0: (11-resto1);

        /*
         * segunda secreta cnpj
         */
        soma2 =(soma2 + (parseCharToInt(aCnpj[0]) * 6));
        soma2 =(soma2 + (parseCharToInt(aCnpj[1]) * 5));
        soma2 =(soma2 + (parseCharToInt(aCnpj[2]) * 4));
        soma2 =(soma2 + (parseCharToInt(aCnpj[3]) * 3));
        soma2 =(soma2 + (parseCharToInt(aCnpj[4]) * 2));
        soma2 =(soma2 + (parseCharToInt(aCnpj[5]) * 9));
        soma2 =(soma2 + (parseCharToInt(aCnpj[6]) * 8));
        soma2 =(soma2 + (parseCharToInt(aCnpj[7]) * 7));
        soma2 =(soma2 + (parseCharToInt(aCnpj[8]) * 6));
        soma2 =(soma2 + (parseCharToInt(aCnpj[9]) * 5));
        soma2 =(soma2 + (parseCharToInt(aCnpj[10])* 4));
        soma2 =(soma2 + (parseCharToInt(aCnpj[11])* 3));
        soma2 =(soma2+ (parseCharToInt(aCnpj[12])* 2));

        int resto2 = soma2%11;

        digito2 = resto2<2 ? 0: (11-resto2);

        /*
         * verificar se os digitos batem
         */
        result = (parseCharToInt(aCnpj[12])==digito1 && parseCharToInt(aCnpj[13])==digito2);

        return result;

    }

    /**
     * After stripping, the string holds only ASCII digits, so this parse cannot fail.
     */
    private static int parseCharToInt(char carctere) {
        return Integer.parseInt(Character.toString(carctere));
    }
}//class
