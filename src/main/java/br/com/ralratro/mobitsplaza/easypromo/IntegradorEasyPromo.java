package br.com.ralratro.mobitsplaza.easypromo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class IntegradorEasyPromo {
	
	/**
	 * Obtém, via reflexão, o Intent para ir para a promoção a partir do integrador do EasyPromo.
	 * 
	 * @param context
	 * @param idPromocao id da promoção que se deseja apresentar
	 * @param participar
	 * @param sempreConfirmar
	 * @param cpf
	 * @param email
	 * @return Intent retornado pelo integrador, ou null em caso de erro
	 */
	public static Intent intentIrParaPromocao(Context context, Integer idPromocao, Boolean participar, Boolean sempreConfirmar, String cpf, String email){
		Intent it = null;
		Class c;
		try {
			c = Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
			Method method = c.getMethod("intentIrParaPromocao", Context.class, Integer.class, Boolean.class, Boolean.class, String.class, String.class);
			it = (Intent) method.invoke(c, context, idPromocao, participar, sempreConfirmar, cpf, email);
		} catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
		return it;
	}
	
	/**
	 * Obtém, via reflexão, o Intent para ir para a promoção descrita pelo JSONObject a partir do integrador do EasyPromo.
	 * 
	 * @return Intent retornado pelo integrador, ou null em caso de erro
	 */
	public static Intent intentIrParaPromocao(Context context, JSONObject data_info_acao, String app_action, String app_id){
		Intent it = null;
		Class c;
		try {
			c = Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
			Method method = c.getMethod("intentIrParaPromocao", Context.class, JSONObject.class, String.class, String.class);
			it = (Intent) method.invoke(c, context, data_info_acao, app_action, app_id);
		} catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
		return it;
	}
	
	/**
	 * Verifica se o aplicativo deu o suporte necessário para o funcionamento da integração com o easyPromo
	 */
	public static boolean verificarSuporte(){
		boolean suporte = false;
		try {
			Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
			suporte = true;
		} catch (ClassNotFoundException e) {
			Log.w("IntegradorEasyPromo", "App não tem suporte ao EasyPromo");
			suporte = false;
		}
		return suporte;
	}
}
