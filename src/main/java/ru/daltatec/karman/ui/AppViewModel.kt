package ru.daltatec.karman.ui

/** Дефолтная image-модель для aiserver. */
private const val AISERVER_DEFAULT_MODEL = "aiserver/flux-schnell"

/** Дефолтная image-модель для HF Inference API tool-провайдера. */
private const val HF_DEFAULT_MODEL = "black-forest-labs/FLUX.1-schnell"

/** HF Inference API: список моделей для text-to-image. */
internal val HF_IMAGE_MODELS = setOf(
    "black-forest-labs/FLUX.1-schnell",
    "black-forest-labs/FLUX.1-dev",
)

/** Размер генерации по умолчанию. */
private const val DEFAULT_IMAGE_SIZE = "1024x1024"

/** Пресеты размеров изображения для выбора при генерации. */
internal val IMAGE_SIZES: List<String> = listOf(
    "512x512",
    "1024x1024",
    "1024x1536",
    "1536x1024",
)
