/*
 * Wraps a textured shader pair loaded from raw resources and draws an indexed mesh with it.
 * Callers use the program, set the texture unit and MVP uniforms, then call drawMesh.
 */
package com.cyranix.opengl_watch;

import android.content.Context;
import android.opengl.GLES20;

import com.cyranix.render.Renderable;
import com.cyranix.render.ShaderProgram;

public class FaceShader extends ShaderProgram {
	
	private static final String TAG = FaceShader.class.getSimpleName();
		
	public FaceShader(Context context) {
		super(context, R.raw.d2_vsh, R.raw.d2_psh);
	}
	
	private void bindVertexAttributes() {
		GLES20.glEnableVertexAttribArray(getAttribLocation("vPosition"));
		// Each vertex is five floats, 20 bytes: xyz position at byte 0 and uv texture coordinates
		// at byte 12.
		GLES20.glVertexAttribPointer(getAttribLocation("vPosition"), 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		GLES20.glEnableVertexAttribArray(getAttribLocation("vTexCoord"));
		GLES20.glVertexAttribPointer(getAttribLocation("vTexCoord"), 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);
	}
	
	private void unbindVertexAttributes() {
		GLES20.glDisableVertexAttribArray(getAttribLocation("vPosition"));
		GLES20.glDisableVertexAttribArray(getAttribLocation("vTexCoord"));
	}
	
	public void setTexMapUnit(int texUnit) {
		GLES20.glUniform1i(getUniformLocation("texMap2D"), texUnit);
	}
	
	public void drawMesh(Renderable mesh) {
		// Buffers are bound before the attribute pointers are set, because each pointer records
		// whichever array buffer is bound at that moment.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBuffer());
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBuffer());
		bindVertexAttributes();
		// Indices are unsigned shorts drawn as a triangle strip.
		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
		unbindVertexAttributes();
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public void setMvpMatrix(float[] m) {
		GLES20.glUniformMatrix4fv(getUniformLocation("uMVPMatrix"), 1, false, m, 0);
	}
}
