/*
 * Looks up the six row views of an ActOrcamentoAdapter.ViewHolder inside a source view and stores
 * them in the holder's fields. The constructor fills every field at once, and a view that is
 * missing or of another type makes the lookup fail there. unbind() sets the same fields back to
 * null. It can succeed only once, because a second call finds target already cleared and throws
 * IllegalStateException.
 */
package br.com.evvania.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActOrcamentoAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled. Null after unbind, which is how a repeated unbind is detected.
   */
  private ActOrcamentoAdapter.ViewHolder target;

  public ActOrcamentoAdapter$ViewHolder_ViewBinding(ActOrcamentoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove, "field 'imgRemove'", AppCompatImageButton.class);
    target.txtProduto = Utils.findRequiredViewAsType(source, R.id.txtProduto, "field 'txtProduto'", AppCompatTextView.class);
    target.txtCor = Utils.findRequiredViewAsType(source, R.id.txtCor, "field 'txtCor'", AppCompatTextView.class);
    target.txtQuantidade = Utils.findRequiredViewAsType(source, R.id.txtQuantidade, "field 'txtQuantidade'", AppCompatTextView.class);
    target.txtPreco = Utils.findRequiredViewAsType(source, R.id.txtPreco, "field 'txtPreco'", AppCompatTextView.class);
    target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txtTotal, "field 'txtTotal'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared first while the fields are still nulled
    // through the local reference.
    ActOrcamentoAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the view fields, so any later unbind hits the check above instead of touching
    // the holder again.
    this.target = null;

    target.imgRemove = null;
    target.txtProduto = null;
    target.txtCor = null;
    target.txtQuantidade = null;
    target.txtPreco = null;
    target.txtTotal = null;
  }
}
