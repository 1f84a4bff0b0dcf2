/*
 * ButterKnife binding for ActCadastroEmpresa. The constructor finds each annotated view by id
 * under a root view and assigns it to the activity's field; findRequiredViewAsType fails if a view
 * is missing or has the wrong type. unbind clears those fields and may be called only once.
 */
package br.com.evvania.view;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActCadastroEmpresa_ViewBinding implements Unbinder {
  private ActCadastroEmpresa target;

  public ActCadastroEmpresa_ViewBinding(ActCadastroEmpresa target) {
    // The root defaults to the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ActCadastroEmpresa_ViewBinding(ActCadastroEmpresa target, View source) {
    this.target = target;

    target.txtNomeEmpresa = Utils.findRequiredViewAsType(source, R.id.txtNomeEmpresa, "field 'txtNomeEmpresa'", TextView.class);
    target.txtCgcEmpresa = Utils.findRequiredViewAsType(source, R.id.txtCgcEmpresa, "field 'txtCgcEmpresa'", TextView.class);
    target.txtServidor = Utils.findRequiredViewAsType(source, R.id.txtServidor, "field 'txtServidor'", TextView.class);
    target.txtCodUsuario = Utils.findRequiredViewAsType(source, R.id.txtCodUsuario, "field 'txtCodUsuario'", TextView.class);
    target.btnCadastrarEmpresa = Utils.findRequiredViewAsType(source, R.id.btnCadastrarEmpresa, "field 'btnCadastrarEmpresa'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ActCadastroEmpresa target = this.target;
    // A second call throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNomeEmpresa = null;
    target.txtCgcEmpresa = null;
    target.txtServidor = null;
    target.txtCodUsuario = null;
    target.btnCadastrarEmpresa = null;
  }
}
