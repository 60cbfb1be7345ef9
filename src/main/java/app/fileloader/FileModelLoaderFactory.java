package app.fileloader;

import resource.LoadedResource;

import com.bumptech.glide.load.ResourceDecoder;

import java.io.File;

import options.DecodeOptions;

public class FileModelLoaderFactory implements ResourceDecoder<File, File>
{
	@Override
	public LoadedResource<File> decode(
		File model, int width, int height, DecodeOptions options
	)
	{
		// Wraps the file in a FileFetcher; width, height and options are not used.
		return new FileFetcher(model);
	}

	@Override
	public boolean handles(File file, DecodeOptions options)
	{
		// Accepts every file regardless of options.
		return true;
	}
}
