precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 singleStepOffset;
uniform vec4 params;
uniform float intensity;

// params: x smoothing, y brightening, z saturation change, w softness of the detail mask.
void main() {
    vec4 centre = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = centre.rgb;
    for (int i = 1; i <= 4; i++) {
        float d = float(i);
        sum += texture2D(inputImageTexture, textureCoordinate + vec2(d, 0.0) * singleStepOffset).rgb;
        sum += texture2D(inputImageTexture, textureCoordinate - vec2(d, 0.0) * singleStepOffset).rgb;
        sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, d) * singleStepOffset).rgb;
        sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, d) * singleStepOffset).rgb;
    }
    vec3 blurred = sum / 17.0;
    float detail = clamp(distance(centre.rgb, blurred) / max(params.w, 0.001), 0.0, 1.0);
    vec3 smoothed = mix(centre.rgb, blurred, params.x * (1.0 - detail));
    smoothed = smoothed + params.y * (1.0 - smoothed) * 0.3;
    float grey = dot(smoothed, vec3(0.299, 0.587, 0.114));
    smoothed = mix(vec3(grey), smoothed, 1.0 + params.z);
    gl_FragColor = vec4(mix(centre.rgb, clamp(smoothed, 0.0, 1.0), intensity), centre.a);
}
