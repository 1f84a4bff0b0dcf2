/*
 * Binds ActPessoa's annotated view fields and releases them. Each constructor finds every view by
 * id under a root view and assigns it to the matching field, and unbind clears those fields again.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import br.com.evvania.financemobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActPessoa_ViewBinding implements Unbinder {
  private ActPessoa target;

  public ActPessoa_ViewBinding(ActPessoa target) {
    // With only the activity, the window's decor view is the root searched, so this must run after
    // the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ActPessoa_ViewBinding(ActPessoa target, View source) {
    this.target = target;

    // findRequiredViewAsType finds the view by id under source and casts it to the given class. If
    // the view is missing it throws, naming the field, so every id must exist in the layout.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.txtCodigo = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_codigo, "field 'txtCodigo'", AppCompatEditText.class);
    target.txtRazaoSocial = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_razao_social, "field 'txtRazaoSocial'", AppCompatEditText.class);
    target.txtNomeFantasia = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_nome_fantasia, "field 'txtNomeFantasia'", AppCompatEditText.class);
    target.txtCgc = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_cgc, "field 'txtCgc'", AppCompatEditText.class);
    target.txtInscEstadual = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_insc_estadual, "field 'txtInscEstadual'", AppCompatEditText.class);
    target.txtSuframa = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_suframa, "field 'txtSuframa'", AppCompatEditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_email, "field 'txtEmail'", AppCompatEditText.class);
    target.txtFone1 = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_fone_comercial, "field 'txtFone1'", AppCompatEditText.class);
    target.txtFone2 = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_fone_celular, "field 'txtFone2'", AppCompatEditText.class);
    target.txtEndereco = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_rua, "field 'txtEndereco'", AppCompatEditText.class);
    target.txtBairro = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_bairro, "field 'txtBairro'", AppCompatEditText.class);
    target.txtCep = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_cep, "field 'txtCep'", AppCompatEditText.class);
    target.txtUf = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_uf, "field 'txtUf'", AppCompatEditText.class);
    target.txtCidade = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_cidade, "field 'txtCidade'", AppCompatAutoCompleteTextView.class);
    target.txtObs = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_obs, "field 'txtObs'", AppCompatEditText.class);
    target.txtVendedor = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.forn_edt_txt_vendedor, "field 'txtVendedor'", AppCompatEditText.class);
  }

  @Override
  public void unbind() {
    ActPessoa target = this.target;
    // The first call clears target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views; they are null afterwards,
    // so the activity must not use them after unbinding.
    target.mToolbar = null;
    target.txtCodigo = null;
    target.txtRazaoSocial = null;
    target.txtNomeFantasia = null;
    target.txtCgc = null;
    target.txtInscEstadual = null;
    target.txtSuframa = null;
    target.txtEmail = null;
    target.txtFone1 = null;
    target.txtFone2 = null;
    target.txtEndereco = null;
    target.txtBairro = null;
    target.txtCep = null;
    target.txtUf = null;
    target.txtCidade = null;
    target.txtObs = null;
    target.txtVendedor = null;
  }
}
