package com.cyranix.render;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Owns one linked GL program and caches locations per name for that handle. Every GL call here
 * needs the thread holding the current GL context.
 */
public class ShaderProgram {
    private int programHandle;
    private HashMap<String, Integer> uniformCache = new HashMap<>();
    private HashMap<String, Integer> attributeCache = new HashMap<>();

    public ShaderProgram(Context context, int vertexResource, int fragmentResource) {
        programHandle = linkProgram(context, vertexResource, fragmentResource);
    }

    private static final String TAG = "ShaderProgram";

    /**
     * Helper function to compile a shader.
     *
     * @param shaderType The shader type.
     * @param shaderCode The shader source code.
     * @return An OpenGL handle to the shader, or 0 if compilation failed.
     */
    private static int compileShader(final int shaderType, final String shaderCode) {
        // A failed compile returns 0. linkProgram does not check this, so the failure shows up in
        // the link status.
        int shaderHandle = GLES20.glCreateShader(shaderType);

        // Pass in the shader source.
        GLES20.glShaderSource(shaderHandle, shaderCode);

        // Compile the shader.
        GLES20.glCompileShader(shaderHandle);

        // Get the compilation status.
        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

        // If the compilation failed, delete the shader.
        if (compileStatus[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderTypeName(shaderType));
            Log.e(TAG, "ShaderInfoLog: " + GLES20.glGetShaderInfoLog(shaderHandle));
            GLES20.glDeleteShader(shaderHandle);
            shaderHandle = 0;
        }

        return shaderHandle;
    }

    /**
     * Helper function to compile and link a program. Exits the process if linking fails.
     *
     * @param vertexShaderResourceId   The R.raw.* identifier to the vertex shader
     * @param fragmentShaderResourceId The R.raw.* identifier to the fragment shader
     * @return An OpenGL handle to the program.
     */
    protected static int linkProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId) {
        String vertexShaderSrc = readRawResource(context, vertexShaderResourceId);
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSrc);
        String fragmentShaderSrc = readRawResource(context, fragmentShaderResourceId);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSrc);

        int programHandle = GLES20.glCreateProgram();

        // Bind the vertex shader to the program.
        GLES20.glAttachShader(programHandle, vertexShader);

        // Bind the fragment shader to the program.
        GLES20.glAttachShader(programHandle, fragmentShader);

        // Link the two shaders together into a program.
        GLES20.glLinkProgram(programHandle);

        // The shaders are flagged for deletion, so they are freed with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // Get the link status.
        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

        // If the link failed, delete the program.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program");
            Log.e(TAG, "ProgramInfoLog: " + GLES20.glGetProgramInfoLog(programHandle));
            GLES20.glDeleteProgram(programHandle);
            System.exit(1);
            programHandle = 0;
        }

        return programHandle;
    }

    /**
     * Returns the representative name of a shader type.
     *
     * @param shaderType The shader type.
     * @return the shader type representation.
     */
    private static String shaderTypeName(final int shaderType) {
        if (shaderType == GLES20.GL_VERTEX_SHADER) {
            return "GL_VERTEX_SHADER";
        } else if (shaderType == GLES20.GL_FRAGMENT_SHADER) {
            return "GL_FRAGMENT_SHADER";
        } else {
            return "UNKNOWN";
        }
    }

    private static String readRawResource(Context context, int resId) {
        Resources res = context.getResources();
        // Each line gets "\n" appended, so line numbers in shader info logs match the resource. On
        // IOException, the text read so far is returned.
        BufferedReader reader = new BufferedReader(new InputStreamReader(res.openRawResource(resId)));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return builder.toString();
    }

    protected int getUniformLocation(String name) {
        Integer location = uniformCache.get(name);
        if (location == null) {
            // A missing name yields -1, which is cached too, so each name is queried only once.
            location = GLES20.glGetUniformLocation(programHandle, name);
            uniformCache.put(name, location);
        }
        return location;
    }

    protected int getAttribLocation(String name) {
        Integer location = attributeCache.get(name);
        if (location == null) {
            location = GLES20.glGetAttribLocation(programHandle, name);
            attributeCache.put(name, location);
        }
        return location;
    }

    public void use() {
        GLES20.glUseProgram(programHandle);
    }

    public void release() {
        // The check skips deleting a name this context does not know as a program.
        if (GLES20.glIsProgram(programHandle)) {
            GLES20.glDeleteProgram(programHandle);
        }
        // Unbinds in every case, so no program is left current.
        GLES20.glUseProgram(0);
    }
}
