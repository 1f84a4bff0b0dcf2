/*
 * Checks an offline login against the user stored for the current company and opens MainActivity
 * on a match. The constructor hashes the typed password to uppercase hex MD5. doInBackground loads
 * the stored user and compares name and hash, and onPostExecute either starts MainActivity or
 * shows an alert. resultado holds the outcome for getResultado once the task has run.
 */
package br.com.evvania.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import br.com.evvania.dao.UsuarioDao;
import br.com.evvania.models.database.Usuario;
import br.com.evvania.view.main.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

public class TaskLogin extends AsyncTask<Context, Integer, Boolean> {
    private Context Context;
    private String Usuario, getUsuario;
    private String Senha, getSenha;
    private AlertDialog.Builder builderMessage;
    private Boolean resultado;
    private List<Usuario> lista;
    private Usuario user;
    private String prefIdEmp;

    public Boolean getResultado() {
        return resultado;
    }

    public void setResultado(Boolean resultado) {
        this.resultado = resultado;
    }


    public TaskLogin(Context context, String usuario, String senha, String prefIdEmp) {
        //Hash MD5 da senha
        try {
            // For the comparison to match, the stored senha must hold the same 32-character
            // uppercase hex form.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(senha.getBytes());
            byte[] digestSenha = md.digest();
            this.Senha = new String(hexCodes(digestSenha));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        this.Usuario = usuario;
        Context = context;
        this.prefIdEmp = prefIdEmp;
    }

    private static char[] hexCodes(byte[] text) {
        // Two characters per byte, so a 16-byte MD5 digest becomes 32 characters.
        char[] hexOutput = new char[text.length * 2];
        String hexString;

        for (int i = 0; i < text.length; i++) {
            // keeps only the last two hex digits of each byte, in upper case
            hexString = "00" + Integer.toHexString(text[i]);
            // For byte 0x0A, toHexString gives "a", padded to "00a", giving "0A". For byte -1 it
            // gives "ffffffff" by sign extension, and the last two characters "FF" still encode
            // the byte.
            hexString.toUpperCase().getChars(hexString.length() - 2, hexString.length(), hexOutput, i * 2);
        }
        return hexOutput;
    }


    @Override
    protected Boolean doInBackground(Context... contexts) {
        try {


            // Uses the Context from the constructor, not the execute arguments, and consults only
            // the one user returned for the company id.
            user = UsuarioDao.getInstance(Context).getUsuarioByIdEmp(Integer.parseInt(prefIdEmp));
            getUsuario = user.getNome();
            getSenha = user.getSenha();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // After a SQLException, getUsuario and getSenha stay null, so equals returns false and the
        // login is refused.
        if (Usuario.equals(getUsuario) && Senha.equals(getSenha))
            return this.resultado = true;
        else
            return this.resultado = false;
    }

    @Override
    protected void onPostExecute(Boolean resultado) {
        this.resultado = resultado;
        Log.i("ApiInfo", "Resultado = " + this.resultado);

        // MainActivity is started from the given context; the login screen is not finished here.
        if (this.resultado) {
            Intent it = new Intent(Context, MainActivity.class);
            Context.startActivity(it);
        } else {
            this.resultado = false;
            builderMessage = new AlertDialog.Builder(Context);
            builderMessage.setCancelable(false)
                    .setTitle("Atenção")
                    .setMessage("usuário ou senha não conferem com as Informações sincronizadas.")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
            builderMessage.show();
        }
    }
}
