/*
 * Draws lit, indexed triangle meshes with a second shader pair. It feeds the shader a base texture
 * unit, an environment texture unit, packed material colors and three matrices taken from a
 * MatrixStack. Callers use the program and set these uniforms, then call drawMesh. drawMesh binds
 * the mesh buffers, enables the position and normal attributes for a single draw and disables them
 * afterwards.
 */
package com.cyranix.opengl_watch;

import android.content.Context;
import android.opengl.GLES20;

import com.cyranix.render.MatrixStack;
import com.cyranix.render.Renderable;
import com.cyranix.render.ShaderProgram;

public class LightingShader extends ShaderProgram {
		
	private static final String TAG = LightingShader.class.getSimpleName();
		
	public LightingShader(Context context) {
		super(context, R.raw.d3_vsh, R.raw.d3_psh);
	}
	
	private void bindVertexAttributes() {
		GLES20.glEnableVertexAttribArray(getAttribLocation("vPosition"));
		// Each vertex is six floats, 24 bytes: position at byte 0 and normal at byte 12.
		GLES20.glVertexAttribPointer(getAttribLocation("vPosition"), 3, GLES20.GL_FLOAT, false, 6 * 4, 0);
		GLES20.glEnableVertexAttribArray(getAttribLocation("vNormal"));
		GLES20.glVertexAttribPointer(getAttribLocation("vNormal"), 3, GLES20.GL_FLOAT, false, 6 * 4, 3 * 4);
	}
	
	private void unbindVertexAttributes() {
		GLES20.glDisableVertexAttribArray(getAttribLocation("vPosition"));
		GLES20.glDisableVertexAttribArray(getAttribLocation("vNormal"));
	}

	public void setTexMapUnit(int texUnit) {
		GLES20.glUniform1i(getUniformLocation("texMap"), texUnit);
	}

	public void setMatrices(MatrixStack matrices) {
		GLES20.glUniformMatrix4fv(getUniformLocation("uMVPMatrix"), 1, false, matrices.getMvpMatrix(), 0);
		GLES20.glUniformMatrix4fv(getUniformLocation("uModelMatrix"), 1, false, matrices.getCurrent(), 0);
		GLES20.glUniformMatrix4fv(getUniformLocation("uNormalMatrix"), 1, false, matrices.getNormalMatrix(), 0);
	}

	public void drawMesh(Renderable mesh) {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBuffer());
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBuffer());
		bindVertexAttributes();
		// Unlike the face shader, these indices form separate triangles rather than a strip.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
		unbindVertexAttributes();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
	
	/**
	 * The array packs ambient, diffuse and specular RGBA at offsets 0, 4 and 8, and shininess at
	 * 12, so it needs at least 13 floats.
	 */
	public void setMaterialColors(float[] v) {
		GLES20.glUniform4fv(getUniformLocation("vColorAmbient"), 1, v, 0);
		GLES20.glUniform4fv(getUniformLocation("vColorDiffuse"), 1, v, 4);
		GLES20.glUniform4fv(getUniformLocation("vColorSpecular"), 1, v, 8);

		GLES20.glUniform1fv(getUniformLocation("shininess"), 1, v, 12);
	}

	public void setEnvMapUnit(int texUnit) {
		GLES20.glUniform1i(getUniformLocation("envMap"), texUnit);
	}
}
